/*
 * Key-value storage for web pages, namespaced by the "path" extra (sid). The "type" extra chooses
 * "disk", a preferences file, or "memory", the per-sid maps in
 * JSBridgeRouterCBManager.memoryStorage. get, set and append work on each key of the "kvs" JSON,
 * and watch registers callbacks on the router found by the callback code. All writes go through
 * writeValue, which fires a change event, so watchers hear about both set and append. Error code 0
 * means success and -100 means kvs did not parse.
 */
package com.baidu.universe.receiver;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.universe.pushcontrol.PushSwitchHelper;
import com.baidu.universe.route.RouterRegistry;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.util.PrefsUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSStorageReceiver extends BaseBroadcastReceiver {
  @Override public void handleAction(String action, Bundle extras) {
    String sid = extras.getString("path");
    // A missing kvs defaults to "", which fails to parse and reports -100.
    String kvs = extras.getString("kvs", "");
    String type = extras.getString("type");
    switch (action) {
      case "get":
        try {
          setErrorCode(0);
          // Only the keys of kvs are used and their values are ignored. The result is
          // {"kvs":{key:value}}, and unknown keys read as "".
          JSONObject paramObj = new JSONObject(kvs);
          Iterator<String> iterator = paramObj.keys();
          JSONObject resultObj = new JSONObject();
          while (iterator.hasNext()) {
            String key = iterator.next();
            resultObj.put(key, readValue(sid, key, type));
          }
          setResult(new JSONObject().put("kvs", resultObj));
        } catch (JSONException e) {
          try {
            setErrorCode(-100);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
          e.printStackTrace();
        }
        dispatchExtras();
        break;
      case "set":
        try {
          // Parsing is the only step here that can throw, so a bad kvs leaves storage untouched.
          JSONObject jsonObject = new JSONObject(kvs);
          Iterator<String> iterator = jsonObject.keys();
          while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.optString(key);
            writeValue(sid, key, value, type);
          }
          setErrorCode(0);
          dispatchExtras();
        } catch (JSONException e) {
          try {
            setErrorCode(-100);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
          e.printStackTrace();
          dispatchExtras();
        }
        break;
      case "watch":
        try {
          // Looks up the router for the callback code, registers one callback per key, then
          // removes that router from the registry.
          int urCode = extras.getInt("UrlRouter.CB.CODE");
          UrlRouter urlRouter = RouterRegistry.getInstance().getRouter(urCode);

          JSONObject paramObj = new JSONObject(kvs);
          Iterator<String> iterator = paramObj.keys();
          while (iterator.hasNext()) {
            String key = iterator.next();
            JSBridgeRouterCBManager.getInstance(context).addCallback(urlRouter, sid, key);
          }
          RouterRegistry.getInstance().removeRouter(urlRouter);

          // The second pass compares the value the page sent with the current memory value. When
          // they differ, the current one is pushed at once, so the page catches up on changes it
          // missed. This check always reads memory, whatever "type" says.
          iterator = paramObj.keys();
          while (iterator.hasNext()) {
            String key = iterator.next();
            String value = paramObj.getString(key);
            String latestValue = readValue(sid, key, "memory");
            if (!TextUtils.equals(latestValue, value)) {
              JSBridgeRouterCBManager.getInstance(context).dispatchEvent(sid, key, latestValue);
            } else {
              Log.d("js_storage", "");
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case "append":
        try {
          JSONObject paramObj = new JSONObject(kvs);
          Iterator<String> iterator = paramObj.keys();
          while (iterator.hasNext()) {
            String key = iterator.next();
            String value = paramObj.optString(key);
            String oldValue = readValue(sid, key, type);
            // Concatenates onto the stored text: old "ab" plus new "c" stores "abc". An empty old
            // value stores just the new one.
            if (!TextUtils.isEmpty(oldValue)) {
              value = oldValue + value;
            }
            writeValue(sid, key, value, type);
          }
          setErrorCode(0);
        } catch (JSONException e) {
          try {
            setErrorCode(-100);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
          e.printStackTrace();
        }
        dispatchExtras();
        break;
      default:
        reportNotFound();
    }
  }

  /**
   * Any type other than "disk" or "memory" reads as "". So does a missing sid map or key, which
   * means an unset key and a stored "" look the same.
   */
  private String readValue(String sid, String key, String type) {
    if (TextUtils.equals(type, "disk")) {
      return PrefsUtil.getStringPref(context, sid, key, "");
    } else if (TextUtils.equals(type, "memory")) {
      HashMap<String, String> hashMap = JSBridgeRouterCBManager.getInstance(context).memoryStorage.get(sid);
      if (hashMap == null) {
        return "";
      }
      if (hashMap.get(key) == null) {
        return "";
      }
      return  hashMap.get(key);
    }
    return  "";
  }

  /**
   * Disk writes also pass the same sid, key and value to PushSwitchHelper.handleSwitch. An unknown
   * type stores nothing but still fires the change event.
   */
  private void writeValue(String sid, String key, String value, String type) {
    if (TextUtils.equals(type, "disk")) {
      PrefsUtil.putPrefInFile(context, sid, key, value);
      PushSwitchHelper.handleSwitch(context, sid, key, value);
    } else if (TextUtils.equals(type, "memory")) {
      HashMap<String, String> hashMap = JSBridgeRouterCBManager.getInstance(context).memoryStorage.get(sid);
      if (hashMap == null) {
        hashMap = new HashMap<>();
        JSBridgeRouterCBManager.getInstance(context).memoryStorage.put(sid, hashMap);
      }
      hashMap.put(key, value);
    }
    JSBridgeRouterCBManager.getInstance(context).dispatchEvent(sid, key, value);
  }

  @Override public boolean isAsync() {
    return true;
  }
}
