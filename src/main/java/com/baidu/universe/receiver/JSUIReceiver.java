/*
 * Runs UI bridge commands against the top activity from ActivityStack: dialogs, popups, scanning,
 * sharing, notices, a notification-permission check, cache clearing, a market link and a webview
 * reset. Most branches fall through to a single dispatchExtras at the end. Branches that return
 * early do one of three things: reply later from a listener (confirm, noti_check), pass the
 * callback code on to another screen (popup, scan, fs notice), or give no reply at all.
 */
package com.baidu.universe.receiver;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.duUniverse.R;
import com.baidu.universe.ActivityStack;
import com.baidu.universe.H5DialogActivity;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.component.CommonDialog;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.share.ShareUtils;
import com.baidu.universe.util.AppUtils;
import com.baidu.universe.util.PrefsUtil;
import com.google.zxing.client.android.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSUIReceiver extends BaseBroadcastReceiver {

  @Override public void handleAction(String action, Bundle extras) {
    String title = extras.getString("title");
    String confirm = extras.getString("confirm");
    String cancel = extras.getString("cancel");

    // This can be null when no activity is tracked. Then confirm and popup report not found, and
    // share dispatches with no result set.
    final Activity activity = ActivityStack.getInstance().getCurrentActivity();
    if (TextUtils.equals("confirm", action)) {
      if (activity != null) {
        // The title is used as both title and message. The dialog cannot be cancelled, so a reply
        // comes only from a button, and each button sets its own clicked value before dispatching.
        new CommonDialog.Builder(activity).setTitle(title)
            .setMessage(title)
            .setCancelable(false)
            .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int which) {
                try {
                  setResult(new JSONObject("{clicked:confirm}"));
                } catch (JSONException e) {
                }
                dispatchExtras();
              }
            })
            .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int which) {
                try {
                  setResult(new JSONObject("{clicked:cancel}"));
                } catch (JSONException e) {
                }
                dispatchExtras();
              }
            })
            .create()
            .show();
      } else {
        reportNotFound();
      }
      return;
    } else if (TextUtils.equals("popup", action)) {
      if (activity != null) {
        // The callback code and the tpl url are forwarded to H5DialogActivity, and this branch
        // dispatches nothing itself.
        String tpl = extras.getString("tpl");
        Intent intent = new Intent();
        intent.setClass(context, H5DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("UrlRouter.CB.CODE",
            extras.getInt("UrlRouter.CB.CODE"));
        intent.putExtra("url", tpl);
        context.startActivity(intent);
      } else {
        reportNotFound();
      }
      return;
    } else if (TextUtils.equals("popdown", action)) {
      // A global broadcast carries op and ret; the reply is then dispatched at the end.
      Intent intent = new Intent("pop_down_action_4_h5_dialog");
      intent.putExtra("op", extras.getString("op"));
      intent.putExtra("ret", extras.getString("ret"));
      context.sendBroadcast(intent);
    } else if (TextUtils.equals(action, "scan")) {
      // The scanner is started with an explicit class and the forwarded callback code, and no
      // reply is sent here.
      Intent intent = new Intent("com.google.zxing.client.android.SCAN");
      intent.setClass(context, CaptureActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("UrlRouter.CB.CODE", extras.getInt("UrlRouter.CB.CODE"));
      context.startActivity(intent);
      return;
    } else if (TextUtils.equals(action, "share")) {
      if (activity == null) {
        dispatchExtras();
        return;
      }
      // Title and content fall back to the app name and a fixed text, and link has a fixed
      // default. Icon, media and channel may be null.
      ShareUtils.share(activity,
          extras.getString("title", context.getString(R.string.app_name)),
          extras.getString("content", "开启区块链星际旅程"),
          extras.getString("icon"),
          extras.getString("link", "https://app.example"),
          extras.getString("media"),
          extras.getString("channel"));
    } else if (TextUtils.equals(action, "notice")) {
      String tpl = extras.getString("tpl");
      String ui = extras.getString("ui");
      String pageId = extras.getString("pageId");
      if (TextUtils.equals(ui, "fs")) {
        // The current time in milliseconds serves as the page id and is appended to tpl as a path
        // segment, so tpl "t" at 1234 gives url "t/1234". The same id is passed as pageid, and a
        // later "close" must send it back.
        String id = System.currentTimeMillis() + "";
        Map<String, String> params = new HashMap<>();
        params.put("pageid", id);
        params.put("url", tpl + "/" + id);
        params.put("UrlRouter.CB.CODE",
            extras.getInt("UrlRouter.CB.CODE") + "");
        UrlRouter.create(context).navigateTo(
            AppUtils.appendParams(UrlConstants.uriTransparent, params));
        return;
      } else if (TextUtils.equals(ui, "msg")) {
        // Sends a local broadcast with show=1 and tpl as url, then replies at the end.
        Intent intent = new Intent("com.baidu.Universe.Tips.ACTION");
        intent.putExtra("show", 1);
        intent.putExtra("url", tpl);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      } else if (TextUtils.equals(ui, "close")) {
        // Sends a local broadcast with the pageId and ret of a notice opened by "fs".
        Intent intent = new Intent("notice_close_action_br");
        intent.setPackage(context.getPackageName());
        intent.putExtra("pageid", pageId);
        intent.putExtra("ret", extras.getString("ret"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      } else {
        // An unknown ui value returns without any reply.
        return;
      }
    } else if (TextUtils.equals(action, "noti_check")) {
      checkNotificationsEnabled();
      return;
    } else if (TextUtils.equals(action, "clearcache")) {
      AppUtils.clearCache(context);
    } else if (TextUtils.equals(action, "gomarket")) {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
      context.startActivity(intent);
    } else if (TextUtils.equals(action, "resetall")) {
      // The reset broadcast is limited to this app's own package.
      Intent resetIntent = new Intent("reset_webview_action");
      resetIntent.setPackage(context.getPackageName());
      context.sendBroadcast(resetIntent);
    } else {
      reportNotFound();
      return;
    }
    dispatchExtras();
  }

  @Override public boolean isAsync() {
    return true;
  }

  /**
   * If the JSON fails to parse, nothing is dispatched.
   */
  private void respond(String json) {
    try {
      setResult(new JSONObject(json));
      dispatchExtras();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * When notifications are off, shows a centered, non-cancelable dialog. The open button replies
   * {push:continue} and the cancel button replies {push:refuse}. When notifications are on, it
   * replies {push:ok} at once.
   */
  private void checkNotificationsEnabled() {
    if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
      new CommonDialog.Builder(ActivityStack.getInstance().getCurrentActivity())
          .setTitle(R.string.noti_tip_t)
          .setMessage(R.string.noti_tip_c)
          .setPositiveButton(R.string.go_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              Intent intent = new Intent();
              // Opens this app's details settings page. If that launch throws, a toast is shown
              // and the reply is still continue.
              intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              Uri uri = Uri.fromParts("package", context.getPackageName(), null);
              intent.setData(uri);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                context.startActivity(intent);
              } catch (Exception e) {
                Toast.makeText(context, R.string.noti_tip_error, Toast.LENGTH_LONG).show();
              }
              respond("{push:continue}");
            }
          }).setPositiveStyle(2)
          .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              respond("{push:refuse}");
            }
          })
          .setCancelable(false)
          .createCenterDialog()
          .show();
      // The tip flag is written as soon as the dialog is shown, before the user picks a button.
      PrefsUtil.putPref(context, "notifation_tip", true);
    } else {
      respond("{push:ok}");
    }
  }
}
