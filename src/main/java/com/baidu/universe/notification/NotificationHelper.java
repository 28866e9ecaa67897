/*
 * Shows a dialog that sends the user to the app's system settings page when notifications are off
 * for this app, and posts short toasts on the main thread. The dialog is built on the activity
 * that ActivityStack reports as current. The settings intent and all toasts use the context
 * argument instead. Once the dialog is shown, a Boolean true is written under notifation_tip to
 * the default preferences file through PrefsUtil.putPref.
 */
package com.baidu.universe.notification;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.duUniverse.R;
import com.baidu.universe.ActivityStack;
import com.baidu.universe.component.CommonDialog;
import com.baidu.universe.util.PrefsUtil;

public class NotificationHelper {

    /**
     * 通知权限未开启时显示引导弹窗
     *
     * @param context
     */
    public static void showPermissionDialog(final Context context) {
        // When notifications are enabled nothing happens, and the preference flag is left
        // untouched.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // The dialog builder gets the current activity from ActivityStack, not the context
            // argument.
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            CommonDialog dialog =
                    new CommonDialog.Builder(activity)
                            .setTitle(R.string.noti_tip_t)
                            .setMessage(R.string.noti_tip_c)
                            .setPositiveButton(R.string.go_open, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    // NEW_TASK is needed because the activity is started through
                                    // context, which need not be an activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // If no activity handles the settings intent, the exception is
                                    // caught and a long error toast is shown instead.
                                    try {
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(context, R.string.noti_tip_error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setPositiveStyle(2)
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .createCenterDialog();
            dialog.show();
            // This runs right after show() and again every time the dialog appears, through
            // putPref's Boolean branch.
            PrefsUtil.putPref(context, "notifation_tip", true);
        }
    }

    public static void showToast(final Context context, final String message) {
        // Null or empty messages are dropped before anything is posted.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Posting to the main looper lets any thread call this. The toast appears after this
        // method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
