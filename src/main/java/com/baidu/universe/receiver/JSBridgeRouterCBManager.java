/*
 * Delivers results from scan, dialog and face-check screens back to the web bridge callers that
 * started them, and holds shared bridge state. A lazily built singleton registers itself for three
 * broadcast actions, accepting only senders that hold the router callback permission. Each
 * broadcast names its router by an integer code; the matching UrlRouter is fetched from
 * RouterRegistry, its MessageListener gets a wrapped JSON result, and the router is then removed.
 * A separate static list of subscriptions lets dispatchEvent send a key/value pair to every router
 * waiting for that event and key, after which those subscriptions are dropped.
 */
package com.baidu.universe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.universe.route.RouterRegistry;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.webview.MessageListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对部分特殊界面的监听器
 * 当前
 * - 扫码回调
 * - 对话框回调
 * - 人脸核验回调
 */

public final class JSBridgeRouterCBManager extends BroadcastReceiver {
    public Map<String, HashMap<String, String>> memoryStorage =
            new HashMap<String, HashMap<String, String>>();
    /**
     * Read and written by JSGlobalReceiver's getGlobal and setGlobal actions, so every caller of
     * the singleton sees the same value.
     */
    public String globalMessage;
    private static JSBridgeRouterCBManager instance;
    /**
     * Static and unsynchronized; entries leave only through dispatchEvent after delivery, or
     * through clearCallbacks.
     */
    private static ArrayList<CallbackEntry> callbacks = new ArrayList<CallbackEntry>();
    private Context context;

    /**
     * Registration happens in the constructor, so the receiver is live as soon as getInstance is
     * first called. Nothing here unregisters it.
     */
    private JSBridgeRouterCBManager(Context context) {
        this.context = context.getApplicationContext();
        registerScanReceivers();
    }

    public static JSBridgeRouterCBManager getInstance(Context context) {
        if (instance == null) {
            instance = new JSBridgeRouterCBManager(context);
        }
        return instance;
    }

    /**
     * Wraps any payload as {"error":0,"msg":"ok","result":payload}. Returns an empty string if
     * building the JSON throws.
     */
    private String wrapResult(JSONObject originResult) {
        JSONObject result = new JSONObject();
        try {
            result.put("error", 0);
            result.put("msg", "ok");
            result.put("result", originResult);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void clearCallbacks() {
        callbacks.clear();
    }

    private void registerScanReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.zxing.client.android.SCAN");
        filter.addAction("com.baidu.universe.dialog.android.SCAN");
        filter.addAction("com.baidu.universe.faceid.android.check");
        // The permission argument means only broadcasters holding that permission reach onReceive;
        // the null handler makes onReceive run on the main thread.
        context.registerReceiver(this, filter, "com.baidu.duUniverse.permission.ROUTER_CALLBACK", null);
    }

    /**
     * One subscription: a soft reference to the router, which lets it be garbage collected under
     * memory pressure, plus the event name and key it waits for.
     */
    class CallbackEntry {
        SoftReference<UrlRouter> callbackRef;
        String eventName;
        String key;
    }

    public void addCallback(UrlRouter router, String eventName, String key) {
        CallbackEntry entry = new CallbackEntry();
        entry.callbackRef = new SoftReference<UrlRouter>(router);
        entry.eventName = eventName;
        entry.key = key;
        callbacks.add(entry);
    }

    /**
     * Delivers to every live subscription whose event name and key both equal the arguments. For
     * example, event "login", key "token" and value "abc" send
     * {"error":0,"msg":"ok","result":{"kvs":{"token":"abc"}}}. Matched entries are collected and
     * removed after the loop, because removing them from the list during the iteration would throw
     * ConcurrentModificationException. Null entries and entries whose router was collected are
     * skipped and stay in the list.
     */
    public void dispatchEvent(String eventName, String key, String value) {
        Iterator<CallbackEntry> it = callbacks.iterator();
        ArrayList<CallbackEntry> callbacksToRemove = new ArrayList<CallbackEntry>();
        CallbackEntry entry = null;
        while (it.hasNext()) {
            entry = it.next();
            if (entry == null) {
                continue;
            }
            UrlRouter router = entry.callbackRef.get();
            if (router == null) {
                continue;
            }
            // TextUtils.equals treats two nulls as equal, so a null event name or key matches a
            // subscription stored with null.
            if (!TextUtils.equals(entry.eventName, eventName)
                || !TextUtils.equals(entry.key, key)) {
                continue;
            }
            JSONObject result = new JSONObject();
            try {
                result.put("error", 0);
                result.put("msg", "ok");
                JSONObject kvs = new JSONObject();
                kvs.put(key, value);
                JSONObject actualResult = new JSONObject();
                actualResult.put("kvs", kvs);
                result.put("result", actualResult);
            } catch (JSONException e) {
            }
            ((MessageListener) router.callback).onMessage(result.toString());
            callbacksToRemove.add(entry);
        }
        callbacks.removeAll(callbacksToRemove);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // The default is -1 when the extra is missing. Only positive codes are handled, so 0 and
        // negative codes are ignored without touching the registry.
        int code = intent.getIntExtra("UrlRouter.CB.CODE", -1);
        if (code > 0) {
            UrlRouter router = RouterRegistry.getInstance().getRouter(code);
            // For a scan result, the contents go in a one-element qrCodeList, with status 2 when
            // the contents are null or empty and 0 otherwise. For example, "abc" gives
            // {"qrCodeList":["abc"],"status":0}.
            if (TextUtils.equals(intent.getAction(), "com.google.zxing.client.android.SCAN")) {
                final String barCodeContents = intent.getStringExtra("SCAN_RESULT");
                try {
                    if (router != null && router.callback != null) {
                        JSONArray list = new JSONArray();
                        list.put(barCodeContents);
                        JSONObject result = new JSONObject();
                        result.put("qrCodeList", list);
                        result.put("status", TextUtils.isEmpty(barCodeContents) ? 2 : 0);
                        if (router.callback instanceof MessageListener) {
                            ((MessageListener) router.callback).onMessage(wrapResult(result));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(intent.getAction(),
                                        "com.baidu.universe.dialog.android.SCAN")) {
                // For a dialog result, "op" is copied as is, and "ret" is parsed as a JSON object
                // when present. If "ret" is not valid JSON, the exception is caught and the
                // callback gets nothing.
                try {
                    if (router != null && router.callback != null) {
                        JSONObject result = new JSONObject();
                        result.put("op", intent.getStringExtra("op"));
                        String retstr = intent.getStringExtra("ret");
                        if (!TextUtils.isEmpty(retstr)) {
                            result.put("ret", new JSONObject(retstr));
                        }
                        if (router.callback instanceof MessageListener) {
                            ((MessageListener) router.callback).onMessage(wrapResult(result));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(intent.getAction(),
                                        "com.baidu.universe.faceid.android.check") && router != null) {
                try {
                    if (router.callback != null) {
                        JSONObject result = new JSONObject();
                        // Missing extras take defaults: realname true and rescode -1. Missing
                        // strings are put as null, which JSONObject.put treats as removal, so
                        // those keys are absent from the result.
                        result.put("realname", intent.getBooleanExtra("realname", true));
                        result.put("authid", intent.getStringExtra("authid"));
                        result.put("cbk", intent.getStringExtra("cbk"));
                        result.put("regres", intent.getStringExtra("regres"));
                        result.put("rescode", intent.getIntExtra("rescode", -1));
                        result.put("resmsg", intent.getStringExtra("resmsg"));
                        if (router.callback instanceof MessageListener) {
                            ((MessageListener) router.callback).onMessage(wrapResult(result));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for every positive code whatever the action or outcome, including when no
            // callback was sent.
            RouterRegistry.getInstance().removeRouter(router);
        }

    }
}
