/*
 * Supplies the per-request device and app values that HttpClient puts into every request and
 * signature. Each is a static lookup that mostly forwards to DeviceInfo, NetworkUtil,
 * SignatureUtil, PassportManager, UrlConstants or AppUtils and turns numbers into strings. No
 * state is kept, so every call reads the current value. Several lookups return null, and the
 * request code drops null or empty values before adding or signing them.
 */
package com.baidu.universe.device;

import android.content.Context;

import com.baidu.universe.UrlConstants;
import com.baidu.universe.pass.PassportManager;
import com.baidu.universe.util.AppUtils;
import com.baidu.universe.util.DeviceInfo;
import com.baidu.universe.util.NetworkUtil;
import com.baidu.universe.util.SignatureUtil;

/**
 * This provide a method to get the common params contained
 * in each request.
 */
public class CommonParams {

    public static String getPlatform() {
        return "android";
    }

    public static String getVersionCode(Context context) {
        return String.valueOf(SignatureUtil.getVersionCode(context));
    }

    /**
     * Milliseconds since the epoch, read on every call, so each new parameter map carries a fresh
     * 13-digit value.
     */
    public static String getTimestamp() {
        long timeStamp = System.currentTimeMillis();
        return "" + timeStamp;
    }

    public static String getCuid(Context context) {
        return DeviceInfo.getCuid(context);
    }

    /**
     * Always null, so the baiduid parameter never reaches a built URL, form body or signature.
     */
    public static String getBaiduId() {
        return null;
    }

    public static String getDeviceModel(Context context) {
        return DeviceInfo.getDeviceModel(context);
    }

    public static String getTerminalType() {
        return "android";
    }

    public static String getScreenWidth(Context context) {
        return String.valueOf(DeviceInfo.getScreenWidth(context));
    }

    public static String getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static String getChannel(Context context){
        return readChannel(context);
    }

    public static String getCfrom() {
        return null;
    }

    public static String getBlankValue() {
        return null;
    }

    public static String getLanguage(Context context) {
        return DeviceInfo.getLanguage(context);
    }

    public static String getScreenHeight(Context context) {
        return String.valueOf(DeviceInfo.getScreenHeight(context));
    }

    public static String getOperator(Context context) {
        return NetworkUtil.getOperator(context);
    }

    public static String getMacAddress(Context context) {
        return NetworkUtil.getMacAddress(context);
    }

    /**
     * Returns the CPU ABI from DeviceInfo, not an operating system name.
     */
    public static String getOsName() {
        return DeviceInfo.getCpuAbi();
    }

    public static String getImsi(Context context) {
        return DeviceInfo.getImsi(context);
    }

    public static String getImei(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getPassUid(Context context) {
        return PassportManager.getInstance(context).getDeviceToken();
    }

    public static String getPchid() {
        return UrlConstants.getLoginToken();
    }

    public static String getHardwareId(Context context) {
        return DeviceInfo.getHardwareId(context);
    }

    /**
     * Channel text comes from the bundled asset file named channel; getChannel only passes this
     * through.
     */
    public static String readChannel(Context context) {
        return AppUtils.readAssetFile(context, "channel");
    }
}
