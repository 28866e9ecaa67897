/*
 * Sends push-related reports to the server through PushApi. A singleton holds the application
 * context and one PushApi service built by HttpClient. Each public method queues a blocking
 * Retrofit execute() on AsyncTask's shared thread pool, so callers on the main thread return at
 * once. Responses are ignored, and any exception is printed and dropped.
 */
package com.baidu.universe.push;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.baidu.universe.device.CommonParams;
import com.baidu.universe.device.HttpClient;

public class PushReporter {
    private static PushReporter instance;
    private PushApi api;
    private Context context;

    private PushReporter(Context context) {
        this.context = context.getApplicationContext();
        this.api = HttpClient.getInstance(this.context).createService(PushApi.class);
    }

    public static PushReporter getInstance(Context context) {
        if (instance == null) {
            instance = new PushReporter(context);
        }
        return instance;
    }

    /**
     * Registers the current channel with its notification switch: "1" when notifications are
     * enabled for the app and "0" otherwise. When there is no channel, no request is made.
     */
    public void uploadPushSwitch() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String channel = CommonParams.getPchid();
                if (TextUtils.isEmpty(channel)) {
                    return;
                }

                boolean status = NotificationManagerCompat.from(context).areNotificationsEnabled();

                try {
                    api.addDevice(channel, status ? "1" : "0").execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The action and content are captured by the task and sent unchanged, for example "click" with
     * the raw notification custom content.
     */
    public void logAction(final String action, final String content) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    api.logPush(action, content).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sends the delete request with whatever CommonParams.getPchid returns when the task runs, not
     * when this method is called.
     */
    public void removeDevice() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String channel = CommonParams.getPchid();
                try {
                    api.deleteDevice(channel).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
