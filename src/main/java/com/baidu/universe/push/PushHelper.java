/*
 * Starts and stops the push service SDK for the app. A lazily created singleton keeps the
 * application context, and its constructor turns on the vendor push proxies before any caller can
 * reach startPush. startPush reads the API key from the manifest meta-data entry "api_key". When
 * that entry is absent or empty, it falls back to a built-in key.
 */
package com.baidu.universe.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

/**
 * 打开百度推送SDK
 */
public final class PushHelper {
    private static PushHelper instance;
    private Context appContext;

    private PushHelper() {

    }

    private PushHelper(Context context) {
        this.appContext = context.getApplicationContext();
        initProxies();
    }

    /**
     * The instance is created on the first call using that call's application context. Later
     * context arguments are ignored, and there is no locking around the check.
     */
    public static PushHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushHelper(context);
        }
        return instance;
    }

    /**
     * 读取meta值
     */
    private static String readMetaData(Context context, String metaKey) {
        if (context != null) {
            if (metaKey == null) {
                return null;
            } else {
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = null;
                    if (appInfo != null) {
                        bundle = appInfo.metaData;
                    }
                    if (bundle != null) {
                        return bundle.getString(metaKey);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("TAG", "error " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Runs once per instance from the constructor, so the proxies are enabled before startPush can
     * be called on that instance.
     */
    private void initProxies() {
        //打开华为Push
        PushManager.enableHuaweiProxy(this.appContext, true);
        // 打开小米Push
        PushManager.enableXiaomiProxy(this.appContext, true, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        // 打开魅族Push
        PushManager.enableMeizuProxy(this.appContext, true, "YOUR_MEIZU_APP_ID",
                "YOUR_MEIZU_APP_KEY");
        // 打开OPPOPush
        PushManager.enableOppoProxy(this.appContext, true, "YOUR_OPPO_APP_KEY",
                "YOUR_OPPO_APP_SECRET");
        //打开vivo push
        PushManager.enableVivoProxy(this.appContext, true);
    }

    /**
     * 启动push通道拉取消息
     */
    public void startPush() {
        String apiKey = readMetaData(this.appContext, "api_key");
        // TextUtils.isEmpty covers both a missing entry (null) and an empty value.
        if (TextUtils.isEmpty(apiKey)) {
            //渠道包提取不到参数时,使用默认key
            apiKey = "YOUR_BAIDU_PUSH_API_KEY";
        }
        PushManager.startWork(this.appContext, 0, apiKey);
    }

    /**
     * Stops the push work started by startPush, using the same application context.
     */
    public void stopPush() {
        PushManager.stopWork(this.appContext);
    }
}
