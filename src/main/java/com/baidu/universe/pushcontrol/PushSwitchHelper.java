/*
 * Reacts to a changed push setting. Only the key pushenable is acted on: its value is saved into
 * the given preferences file, then push is started or stopped along with the matching PushReporter
 * call.
 */
package com.baidu.universe.pushcontrol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.universe.notification.NotificationHelper;
import com.baidu.universe.push.PushHelper;
import com.baidu.universe.push.PushReporter;
import com.baidu.universe.util.PrefsUtil;

/**
 * 响应推送开关变更
 */
public class PushSwitchHelper {

    public static void handleSwitch(Context context, String file, String key, String value) {
        // Any other key is ignored. A null key throws NullPointerException from the string switch.
        switch (key) {
            case "pushenable":
                applySwitch(context, file, key, value);
                break;
        }
    }

    private static void applySwitch(Context context, String file, String key, String value) {
        // The value is stored before push is started or stopped.
        PrefsUtil.putPrefInFile(context, file, key, value);
        // Only the exact string on enables push. Any other value, including null, takes the stop
        // branch.
        if (TextUtils.equals(value, "on")) { // 打开开关
            PushHelper.getInstance(context).startPush();
            PushReporter.getInstance(context).uploadPushSwitch();
            // After push starts, the notification-settings dialog is shown if notifications are
            // disabled.
            NotificationHelper.showPermissionDialog(context);
        } else {
            PushHelper.getInstance(context).stopPush();
            PushReporter.getInstance(context).removeDevice();
        }
    }
}
