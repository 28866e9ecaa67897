/*
 * Base for receivers that serve requests carried in an intent: the host of the intent's data URI
 * names the action, and the extras carry the parameters and a router callback code. onReceive
 * resets the shared result and lets the subclass handle the action. It then sends the result back,
 * unless the subclass reports async work, in which case the subclass must call dispatchExtras
 * itself. The result starts as an error/msg/result object and is edited through the setters.
 * dispatchRouterCallback then hands its JSON text to the router's MessageListener and removes the
 * router from RouterRegistry.
 */
package com.baidu.universe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.universe.route.RouterRegistry;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.webview.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    public Context context;
    private Bundle extras;
    private JSONObject result;

    /**
     * The literal uses single quotes and unquoted keys, which org.json parses leniently. The
     * default "error" is the string "0", while setErrorCode stores a number.
     */
    private JSONObject createDefaultResponse() {
        JSONObject defaultResult;
        try {
            defaultResult = new JSONObject("{error:'0',msg:'ok',result:''}");
        } catch (JSONException e) {
            defaultResult = new JSONObject();
        }
        return defaultResult;
    }

    public void dispatchExtras() {
        dispatchRouterCallback(extras);
    }

    public abstract void handleAction(String action, Bundle extras);

    public boolean isAsync() {
        return false;
    }

    public boolean isRelativePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            String host = uri.getHost();
            return TextUtils.isEmpty(host);
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        extras = intent.getExtras();
        // Cleared per broadcast so a reused instance never sends a previous broadcast's result;
        // the setters rebuild the default on first use.
        result = null;
        final Uri url = intent.getData();
        String action = url.getHost();
        handleAction(action, extras);
        if (!isAsync()) {
            dispatchExtras();
        }
    }

    /**
     * Sets error -2 with "service not found" and dispatches at once, without waiting for
     * onReceive.
     */
    public void reportNotFound() {
        try {
            setErrorCode(-2);
            setMessage("service not found");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchExtras();
    }

    public void setErrorCode(int code) throws JSONException {
        if (result == null) {
            result = createDefaultResponse();
        }
        try {
            result.put("error", code);
        } catch (JSONException e) {
            throw e;
        }
    }

    public void setMessage(String message) throws JSONException {
        if (result == null) {
            result = createDefaultResponse();
        }
        try {
            result.put("msg", message);
        } catch (JSONException e) {
            throw e;
        }
    }

    public void setResult(JSONObject actualResult) throws JSONException {
        if (result == null) {
            result = createDefaultResponse();
        }
        try {
            result.put("result", actualResult);
        } catch (JSONException e) {
            throw e;
        }
    }

    public void dispatchRouterCallback(Bundle extras) {
        if (extras == null) {
            return;
        }
        // getInt returns 0 when the extra is missing, and that code is still looked up.
        int code = extras.getInt("UrlRouter.CB.CODE");

        UrlRouter router = RouterRegistry.getInstance().getRouter(code);
        if (router != null && router.callback != null) {
            if (result == null) {
                result = createDefaultResponse();
            }
            if (router.callback instanceof MessageListener) {
                ((MessageListener) router.callback).onMessage(result.toString());
            }
        }

        // Runs whether or not a router was found or called. A router is therefore dropped from the
        // registry after one dispatch, even when its callback is not a MessageListener.
        RouterRegistry.getInstance().removeRouter(router);
    }
}
