/*
 * Static accessors for screen size, CPU ABI, portrait locking, device identifiers, locale and
 * emulator details. Each value is read from the platform or from helper classes on every call,
 * except the IMSI, which is cached in a static field. getImsi, getDeviceId and getHardwareId
 * return an empty string instead of throwing or returning null.
 */
package com.baidu.universe.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.a.d.a_2;
import com.baidu.android.a.d.c_2;
import com.baidu.appsearch.util.AndroidEmulatorUtils;

import java.util.Locale;

/**
 * 设备信息
 */

public class DeviceInfo {

    /**
     * Holds the last non-empty IMSI. An empty value triggers a new lookup.
     */
    private static String imsi = null;

    /**
     * 获取屏幕宽度，单位px
     * 
     * @param context
     *            上下文
     * @return 宽度（单位px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取应用主cpu abi
     */
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * 锁定应用为竖直方向
     */
    public static void lockPortrait(Activity activity) {
        // The retry inside the catch has no guard, so a second RuntimeException reaches the
        // caller.
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (RuntimeException e) {
            // 失败时再尝试一次
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 获取屏幕高度，单位px
     * 
     * @param context
     *            上下文
     * @return 高度（单位px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取设备CUID
     * 
     * @param context
     *            上下文
     * 
     * @return CUID
     */
    public static String getCuid(Context context) {
        // Delegates to a_2.getCUID with no caching or error handling here.
        return a_2.getCUID(context);
    }

    /**
     * 获取设备型号
     *
     * @param context
     *            上下文
     * @return 设备型号
     */
    public static String getDeviceModel(Context context) {
        // Model and release joined by an underscore. Example: model M1 on release 9 gives M1_9.
        return Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    /**
     * 获取手机IMSI
     *
     * @param context
     *            上下文
     * @return imsi
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context context) {

        // Only non-empty values are cached, so a missing SIM or a denied permission repeats the
        // lookup on every call.
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // A SecurityException or any other throwable is caught, and imsi then falls through to
            // an empty string.
            imsi = TextUtils.isEmpty(telephonyManager.getSubscriberId()) ? "" : telephonyManager.getSubscriberId();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }

        return imsi;
    }

    /**
     * 获取设备国家
     *
     * @param context
     *            上下文
     * @return 国家名称
     */
    public static String getCountryCode(Context context) {
        Locale locale = null;
        Configuration cfg = context.getResources().getConfiguration();
        String country = null;

        // Returns null, not an empty string, when the configuration or locale is missing.
        // Otherwise it returns the locale's country code, which may itself be empty.
        if (cfg != null) {
            locale = cfg.locale;
            if (locale != null) {
                country = locale.getCountry();
            }
        }
        return country;
    }

    /**
     * 获取设备唯一ID
     *
     * @param context
     *            上下文
     * @return deviceId，空字符为获取失败
     */
    public static String getDeviceId(Context context) {
        try {
            // Any throwable from c_2.c becomes an empty string.
            return c_2.c(context);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 获取模拟器识别信息
     *
     * @param context
     *            上下文
     * @return 模拟器识别信息
     */
    public static String getEmulatorInfo(Context context) {
        return AndroidEmulatorUtils.a(context);
    }

    /**
     * 获取系统语言
     *
     * @param context
     *            上下文
     * @return 语言代码，如 "zh"
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A null locale gives an empty string.
        return locale == null ? "" : locale.getLanguage();
    }

    /**
     * 获取设备ANDROID_ID
     *
     * @param context
     *            上下文
     * @return ANDROID_ID，空字符为获取失败
     */
    @SuppressLint("HardwareIds")
    public static String getHardwareId(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is mapped to an empty string.
        return id == null ? "" : id;
    }
}
