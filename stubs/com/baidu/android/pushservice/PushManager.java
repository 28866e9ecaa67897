// Stand-in for the push SDK's service control: no push service here, so starting and stopping
// push answer the app's own push receiver at once with a bind or unbind result.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PushManager {
    private static boolean huawei;
    private static boolean xiaomi;
    private static boolean meizu;
    private static boolean oppo;
    private static boolean vivo;
    private static int requests;

    // The vendor channels are only recorded: none of them is reached here.
    public static void enableHuaweiProxy(Context context, boolean enable) {
        huawei = enable;
    }

    public static void enableXiaomiProxy(Context context, boolean enable, String appId,
            String appKey) {
        xiaomi = enable;
    }

    public static void enableMeizuProxy(Context context, boolean enable, String appId,
            String appKey) {
        meizu = enable;
    }

    public static void enableOppoProxy(Context context, boolean enable, String appKey,
            String appSecret) {
        oppo = enable;
    }

    public static void enableVivoProxy(Context context, boolean enable) {
        vivo = enable;
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        String device = String.valueOf(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        Intent intent = result(context, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        // The user and channel ids are MD5 hex of the ANDROID_ID and of the key plus ANDROID_ID,
        // so they are fixed per device; the real SDK gets them from its server.
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, md5(device));
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, md5(apiKey + "/" + device));
        context.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        context.sendBroadcast(result(context, PushMessageReceiver.METHOD_UNBIND));
    }

    private static synchronized Intent result(Context context, String method) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_METHOD);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
        // The error code is always 0, so every bind and unbind reports success; the real SDK gives
        // a nonzero code when a call fails.
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(++requests));
        return intent;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
