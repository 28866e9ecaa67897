/*
 * Receives callbacks from the push service SDK and turns them into app actions. Bind and unbind
 * results count as successful only for error code 0, and a successful bind stores the channel id
 * through UrlConstants.setLoginToken. Every callback first builds a one-line summary and passes it
 * to logMessage. Notification arrivals and clicks are also reported to the server through the
 * PushReporter singleton, as "touch" and "click", with the raw custom content. A click also opens
 * either the page named by the custom content's "uri" or the home screen.
 */
package com.baidu.universe.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.route.RouteUtils;
import com.baidu.universe.route.UrlRouter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushMessage receiver
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

    private void logMessage(Context context, final String message) {
        // No-op.
    }

    /**
     * Only error code 0 counts as a successful bind, and only then is channelId saved, so a failed
     * bind makes no call to UrlConstants.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
                       String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                                + appid + " userId=" + userId + " channelId=" + channelId
                                + " requestId=" + requestId;
        if (errorCode == 0) {
            // 绑定成功
            Log.d("MyPush", "绑定成功");
            UrlConstants.setLoginToken(channelId);
        }
        logMessage(context, responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags="
                                + successTags + " failTags=" + failTags + " requestId=" + requestId;
        logMessage(context, responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        logMessage(context, responseString);
    }

    /**
     * Pass-through messages neither open a page nor report anything. Invalid custom-content JSON
     * is caught and printed, so it cannot break the receiver.
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                               + "\" customContentString=" + customContentString;

        logMessage(context, messageString);

        // 用户自定义内容读取方式如下
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                if (!customJson.isNull("uri")) {
                    String uri = customJson.getString("uri");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Arrival is reported as action "touch" with the custom content string exactly as received.
     * The report call sits outside the parse block, so it also runs when that string is empty or
     * not valid JSON.
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description,
                                      String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                              + "\" description=\"" + description + "\" customContent="
                              + customContentString;
        logMessage(context, notifyString);

        // 用户自定义内容读取方式如下
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    String myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        PushReporter.getInstance(context).logAction("touch", customContentString);
    }

    /**
     * A click always leads somewhere: a non-empty "uri" in the custom content is routed through
     * UrlRouter, and every other case falls back to RouteUtils.openHome. For example, {"uri":"/a"}
     * routes to "/a", while {"uri":""}, {"uri":null}, {}, an empty string and malformed JSON all
     * open the home screen.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title + "\" description=\""
                              + description + "\" customContent=" + customContentString;
        logMessage(context, notifyString);
        // 用户自定义内容读取方式如下
        if (!TextUtils.isEmpty(customContentString)) {
            try {
                JSONObject customJson = new JSONObject(customContentString);
                // isNull is true both for a missing key and for an explicit JSON null, so both
                // cases go to the home screen.
                if (!customJson.isNull("uri")) {
                    String uri = customJson.getString("uri");
                    if (!TextUtils.isEmpty(uri)) {
                        UrlRouter.create(context).navigateToUrl(uri);
                    } else {
                        RouteUtils.openHome(context);
                    }
                } else {
                    RouteUtils.openHome(context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                RouteUtils.openHome(context);
            }
        } else {
            RouteUtils.openHome(context);

        }

        // The click is reported after the navigation call, whichever route was taken.
        PushReporter.getInstance(context).logAction("click", customContentString);
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags="
                                + successTags + " failTags=" + failTags + " requestId=" + requestId;
        logMessage(context, responseString);
    }

    /**
     * Only error code 0 logs unbind success; no local state is cleared here.
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        if (errorCode == 0) {
            // 解绑定成功
            Log.d("MyPush", "解绑成功");
        }
        logMessage(context, responseString);
    }
}
