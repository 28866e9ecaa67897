/*
 * Static helpers that read the device's connection state, mobile generation, SIM operator and
 * Wi-Fi MAC from Android system services. Every method goes through the application context and
 * turns a missing service or any thrown error, such as a missing permission, into false or an
 * empty string, so callers never receive null or an exception.
 */
package com.baidu.universe.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 网络信息
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and the callers treat
            // that as offline.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            // e.g. no ACCESS_NETWORK_STATE permission
            return null;
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 是否连接了WIFI
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 网络类型："wifi"、"2g"、"3g"、"4g"、"5g"，未连接或未知时为""
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Ethernet, Bluetooth and other types are neither Wi-Fi nor mobile, so they give an empty
        // string.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        // Subtypes not named below, such as UMTS, HSPA or EVDO, fall to default and count as 3g.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // NETWORK_TYPE_NR is a compile-time constant, so this compiles for any API level;
            // devices below API 29 never report it.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "";
            default:
                return "3g";
        }
    }

    /**
     * 运营商（SIM卡的MCC+MNC），未知时为""
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            // getSimOperator returns an empty string when no SIM is ready; both that and null
            // become "".
            return TextUtils.isEmpty(operator) ? "" : operator;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * WIFI网卡MAC地址，未知时为""
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // Newer Android releases return a fixed placeholder instead of the real address, and
            // it passes through unchanged.
            String mac = info == null ? null : info.getMacAddress();
            return TextUtils.isEmpty(mac) ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }
}
