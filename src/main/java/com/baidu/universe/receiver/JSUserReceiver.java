/*
 * Handles account bridge commands. login waits for LoginCallbackManager's result, logout clears
 * the account and returns to a tab, and stat reports login state. realname and facecheck pass the
 * router callback code to PassportManager. Cases that break get the shared dispatchExtras at the
 * end, while cases that return reply later, elsewhere or not at all.
 */
package com.baidu.universe.receiver;

import android.os.Bundle;
import android.widget.Toast;

import com.baidu.universe.ActivityStack;
import com.baidu.universe.core.AccountManager;
import com.baidu.universe.core.login.LoginCallbackManager;
import com.baidu.universe.pass.PassportManager;
import com.baidu.universe.route.RouterRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class JSUserReceiver extends BaseBroadcastReceiver {

  @Override
  public void handleAction(String action, Bundle extras) {
    switch (action) {
      case "login":
        // Existing listeners are cleared before this one is added. The result is {logind:1} or
        // {logind:0}, dispatched only when onLoginResult fires.
        LoginCallbackManager.getInstance(context).clearListeners();
        LoginCallbackManager.getInstance(context).addListener(new LoginCallbackManager.LoginListener() {
          @Override
          public void onLoginResult(boolean loggedIn) {
            try {
              setResult(new JSONObject("{logind:" + (loggedIn ? 1 : 0) + "}"));
            } catch (JSONException e) {
              e.printStackTrace();
            }
            dispatchExtras();
          }
        });
        LoginCallbackManager.getInstance(context).login();
        return;
      case "logout":
        AccountManager.getInstance(context).logout();
        // Returns to the tab named by the "tab" extra, then dispatches with no result.
        ActivityStack.getInstance().finishOthersAndNavigate(extras.getString("tab"));
        break;
      case "realname":
        PassportManager.getInstance(context).loadRealNameStatus(
            RouterRegistry.getInstance().getRouter(extras.getInt("UrlRouter.CB.CODE")));
        return;
      case "stat": {
        try {
          // stat asks AccountManager, while facecheck below asks PassportManager whether the user
          // is logged in.
          if (AccountManager.getInstance(context).isLoggedIn()) {
            setResult(new JSONObject("{logged:" + '1' + "}"));
          } else {
            setResult(new JSONObject("{logged:" + '0' + "}"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      }
      case "facecheck":
        // When not logged in, a toast is shown and the extras are dispatched with no result.
        // Otherwise the face check receives the callback code and no reply is sent here.
        if (!PassportManager.getInstance(context).isLoggedIn()) {
          Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
          dispatchExtras();
          return;
        }
        PassportManager.getInstance(context).checkFaceId(extras.getInt("UrlRouter.CB.CODE"));
        return;
      default:
        reportNotFound();
        return;
    }
    dispatchExtras();
  }

  @Override
  public boolean isAsync() {
    return true;
  }
}
