/*
 * Answers app version and update commands from the web layer through AppUpdateManager.
 * "checkupdate" reports the pending update fields, "download" replies when the download finishes,
 * "install" starts the install and replies at once, and "current" reports the installed version
 * text.
 */
package com.baidu.universe.receiver;

import android.os.Bundle;

import com.baidu.duUniverse.R;
import com.baidu.universe.appupdate.AppUpdateManager;
import com.baidu.universe.appupdate.UpdateInfo;
import com.baidu.universe.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSVersionReceiver extends BaseBroadcastReceiver {

  @Override public void handleAction(String action, Bundle extras) {
    switch (action) {
      case "checkupdate":
        try {
          // With no update info the reply is an empty object. Otherwise force becomes 1 or 0
          // alongside the version fields.
          UpdateInfo updateInfo = AppUpdateManager.getInstance(context).getUpdateInfo();
          if (updateInfo != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("terminal_type", "android");
            jsonObject.put("force", updateInfo.isForce() ? 1 : 0);
            jsonObject.put("vercode", updateInfo.versionCode);
            jsonObject.put("vername", updateInfo.versionName);
            jsonObject.put("verbrief", updateInfo.brief);
            jsonObject.put("verinfo", updateInfo.info);
            setResult(jsonObject);
          } else {
            setResult(new JSONObject());
          }
          dispatchExtras();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case "download":
        // The reply waits until onComplete, which sends {complete:1} or {complete:0}.
        AppUpdateManager.getInstance(context).download(new AppUpdateManager.DownloadCallback() {
          @Override public void onComplete(boolean success) {
            try {
              setResult(new JSONObject("{complete:" + (success ? 1 : 0) + "}"));
            } catch (JSONException e) {
              e.printStackTrace();
            }
            dispatchExtras();
          }
        });
        break;
      case "install":
        AppUpdateManager.getInstance(context).install();
        dispatchExtras();
        break;
      case "current":
        try {
          // Builds "<app_name> V<versionName>" plus the versionbrief text by string joining. A
          // double quote in any of these makes parsing fail, and then nothing is dispatched.
          setResult(new JSONObject("{version:\"" + context.getResources().getString(R.string.app_name) + " V" +
              AppUtils.getAppVersionName(context) + "\",desc:\"" + context.getString(R.string.versionbrief) + "\"}"));
          dispatchExtras();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      // "push" does nothing and dispatches nothing.
      case "push":
        break;
      default:
        reportNotFound();
    }
  }

  @Override public boolean isAsync() {
    return true;
  }
}
