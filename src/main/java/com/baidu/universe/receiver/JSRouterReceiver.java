/*
 * Turns bridge broadcasts carrying a "path" URL into in-app navigation: "push" opens a screen and
 * "pop" closes the top activity. handleAction first requires the path to have a scheme and a host,
 * then branches on the host. "h5" picks a web-style screen from a JSON option block in the query
 * string, "home" handles the homepage and account center, and any other host goes whole to
 * UrlRouter. Each handled outcome reports back through respond, which stores a JSON result and
 * dispatches the extras.
 */
package com.baidu.universe.receiver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.ufosdk.f_2;
import com.baidu.universe.ActivityStack;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.pass.PassportManager;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.util.AppUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JSRouterReceiver extends BaseBroadcastReceiver {

  @Override
  public void handleAction(String action, Bundle extras) {
    // An empty path, or a URI with no scheme or host, returns before respond is called, so no
    // result is dispatched for it.
    String strUrl = extras.getString("path");
    if (TextUtils.isEmpty(strUrl)) {
      return;
    }

    Uri uri = Uri.parse(strUrl);
    if (TextUtils.isEmpty(uri.getScheme())) {
      return;
    }

    if (TextUtils.isEmpty(uri.getHost())) {
      return;
    }

    switch (action) {
      case "push":
        if (TextUtils.equals(uri.getHost(), "h5")) {
          String url = strUrl.substring(Math.min(strUrl.length(), (uri.getScheme() + "://h5/").length()));
          try {
            int queryStart = url.indexOf("?");
            if (queryStart != -1) {
              // Each "DYZ" is turned into "%" before URL-decoding, and the decoded query must be a
              // JSON object. Otherwise JSONObject throws, the catch swallows it, and the default
              // h5 route below runs.
              String params =
                  URLDecoder.decode(url.substring(queryStart + 1).replaceAll("DYZ", "%"), "utf-8");
              JSONObject jsonObject = new JSONObject(params);
              JSONObject optionObj = jsonObject.optJSONObject("option");
              if (optionObj != null) {
                JSONObject sObj = optionObj.optJSONObject("s");
                if (sObj != null) {
                  // The game or other screen is used only when option.s.f is true. "g" defaults to
                  // true, so an absent g picks the game screen. If navigateTo returns false,
                  // control falls through to the default handling below.
                  boolean webAuthFull = sObj.optBoolean("f");
                  boolean openGameScreen = sObj.optBoolean("g", true);
                  if (webAuthFull) {
                    if (openGameScreen) {
                      if (UrlRouter.create(context).navigateTo(AppUtils.appendParam(
                          UrlConstants.uriGame,
                          "url",
                          url))) {
                        respond("{push:ok}");
                        return;
                      }
                    } else {
                      if (UrlRouter.create(context).navigateTo(AppUtils.appendParam(
                          UrlConstants.uriOther,
                          "url",
                          url))) {
                        respond("{push:ok}");
                        return;
                      }
                    }
                  }
                }
              }
            }
          } catch (Throwable e) {
            // malformed options fall back to the default h5 route
          }

          if (TextUtils.equals(uri.getPath(), "/feedback")) {
            // For "/feedback" the returned intent gets NEW_TASK, because the receiver's context
            // may not be an activity. This path always answers ok.
            Intent intent = f_2.a(context, 33356, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            respond("{push:ok}");
            return;
          } else {
            // Default h5 route: opens uriNewH5 with the stripped url as its "url" parameter. If no
            // route handles it, error -2 is reported.
            if (UrlRouter.create(context).navigateTo(AppUtils.appendParam(UrlConstants.uriNewH5,
                    "url", url))) {
              respond("{push:ok}");
              return;
            }
            respond("{error:'-2',msg:'service not found',result:''}");
          }
        } else if (TextUtils.equals(uri.getHost(), "home")) {
          if (TextUtils.equals(uri.getPath(), "/homepage")) {
            // Closes every other activity and navigates to the tab named by the "tab" extra.
            ActivityStack.getInstance().finishOthersAndNavigate(extras.getString("tab"));
            respond("{push:ok}");
          } else if (TextUtils.equals(uri.getPath(), "/accountcenter")) {
            if (PassportManager.getInstance(context).isLoggedIn()) {
              PassportManager.getInstance(context).openAccountCenter();
              respond("{push:ok}");
            } else {
              // When logged out, only a toast is shown, yet the reply is still ok.
              Toast.makeText(context, "未登录", Toast.LENGTH_SHORT).show();
              respond("{push:ok}");
            }
          } else {
            // An unknown home path returns without any reply.
            return;
          }
        } else if (UrlRouter.create(context).navigateTo(uri)) {
          respond("{push:ok}");
        } else {
          respond("{error:'-2',msg:'service not found',result:''}");
        }
        break;
      // "back" and "go" do nothing and dispatch nothing.
      case "back":
        break;
      case "pop":
        // The reply is ok whether or not an activity was tracked to finish.
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity != null) {
          currentActivity.finish();
        }
        respond("{push:ok}");
        break;
      case "go":
        break;
      default:
        reportNotFound();
        break;
    }
  }

  @Override
  public boolean isAsync() {
    return true;
  }

  /**
   * The replies use unquoted keys such as {push:ok}, which org.json parses leniently. If parsing
   * throws, nothing is dispatched.
   */
  private void respond(String json) {
    try {
      setResult(new JSONObject(json));
      dispatchExtras();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
