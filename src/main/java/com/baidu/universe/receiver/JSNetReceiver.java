/*
 * Runs network requests and a network-type query for the web bridge. handleAction creates a
 * RequestSender with this receiver as its callback and sends GET or POST requests only to relative
 * paths. It turns the "params" JSON object into a query string and appends the "cph" extra. The
 * receiver is asynchronous, so the base class does not dispatch after handleAction; the reply goes
 * out from onResult, onError or reportNetworkState, each of which sets the result and calls
 * dispatchExtras.
 */
package com.baidu.universe.receiver;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.universe.StatisticsLogger;
import com.baidu.universe.util.NetworkUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSNetReceiver extends BaseBroadcastReceiver implements RequestSender.ResultCallback {

    private RequestSender netRequest;

    /**
     * Each key becomes key=value, with the value percent-encoded by Uri.encode and non-string
     * values turned into text by optString; keys are not encoded. {"q":"a b","n":1} gives
     * "q=a%20b&n=1", with key order following the JSONObject. Input that is not a JSON object,
     * including the empty string, gives "".
     */
    private String toQueryString(String paramsString) {
        JSONObject paramsObject = null;
        try {
            paramsObject = new JSONObject(paramsString);
        } catch (Exception e) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Iterator<String> it = paramsObject.keys();
        String key = null;
        while (it.hasNext()) {
            key = it.next();
            sb.append(key).append("=").append(Uri.encode(paramsObject.optString(key)));
            if (it.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    @Override
    public void onResult(int status, String result) {
        try {
            // a body that is one JSON value is passed as that value, any other body as its text
            Object body = result;
            try {
                // String.valueOf turns a null result into "null", which parses to JSON null.
                JSONTokener tokener = new JSONTokener(String.valueOf(result));
                Object value = tokener.nextValue();
                // nextClean returns 0 only at the end of input. So "{\"a\":1}" is passed on as an
                // object, while "1 2" has text left over and is kept as a string.
                if (tokener.nextClean() == 0) {
                    body = value;
                }
            } catch (JSONException e) {
                // not JSON: the text itself
            }
            // The reply's result is {"status":status,"result":body}, inside the error/msg wrapper.
            setResult(new JSONObject().put("status", status).put("result", body));
            dispatchExtras();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleAction(String action, Bundle extras) {
        final String path = extras.getString("path");
        netRequest = new RequestSender(context, this);
        String paramsString;
        // Both null and "" become "".
        if (TextUtils.isEmpty(extras.getString("params"))) {
            paramsString = "";
        } else {
            paramsString = extras.getString("params");
        }
        switch (action) {
            case "get":
                // A path that is not relative ends the request with no reply, since nothing calls
                // dispatchExtras on this path.
                if (!isRelativePath(path)) {
                    return;
                }
                // For path "/list", params {"p":"2"} and cph "x", this requests "/list?p=2&cph=x".
                // With no params it becomes "/list?&cph=x", and a missing cph is appended as
                // "null".
                netRequest.get(path + "?" + toQueryString(paramsString) + "&cph=" +
                               extras.getString("cph"));
                break;
            case "post":
                if (!isRelativePath(path)) {
                    return;
                }
                // Uses the same encoding as GET, but sends it as the POST body instead of on the
                // path.
                netRequest.post(path, toQueryString(paramsString) + "&cph=" +
                                      extras.getString("cph"));
                break;
            case "stat":
                reportNetworkState();
                break;
            // No reply is sent for "listen".
            case "listen":
                break;
            default:
                reportNotFound();
                return;
        }
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * The cause text is not passed on; the caller always gets status -1 with result "net_error".
     */
    @Override
    public void onError(String cause) {
        try {
            setResult(new JSONObject("{status:-1,result:net_error}"));
            dispatchExtras();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void reportNetworkState() {
        String networkType = NetworkUtil.getNetworkType(context);
        // An empty network type sends no reply at all.
        if (TextUtils.isEmpty(networkType)) {
            return;
        }
        try {
            JSONObject stats = new JSONObject().put("stat", networkType);
            setResult(stats);
            dispatchExtras();
        } catch (JSONException e) {
            // A JSON failure is logged as a statistics event, and no reply is sent.
            StatisticsLogger.logEventExtra("js", "network state error");
        }
    }
}
