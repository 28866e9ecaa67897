/*
 * Forwards web analytics calls to StatHelper: "event" sends eventid with the attr JSON flattened
 * to a string map, and "pagestart"/"pageend" mark a page by pagename. handleAction itself never
 * sets a result or dispatches extras; unknown actions go to reportNotFound.
 */
package com.baidu.universe.receiver;

import android.os.Bundle;

import com.baidu.universe.statistics.StatHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSStatReceiver extends BaseBroadcastReceiver {
  @Override public void handleAction(String action, Bundle extras) {
    String eventId = extras.getString("eventid");
    String attribute = extras.getString("attr");
    String pageName = extras.getString("pagename");
    switch (action) {
      case "event":
        StatHelper.sendEventWithParams(context, eventId, parseKeyValues(attribute));
        break;
      case "pagestart":
        StatHelper.onPageStart(context, pageName);
        break;
      case "pageend":
        StatHelper.onPageEnd(context, pageName);
        break;
      default:
        reportNotFound();
        break;
    }
  }

  /**
   * An attr that is not valid JSON yields an empty map rather than failing the event. Every value
   * is turned into text by optString, so {"n":1} maps n to "1" and a nested object maps to its
   * JSON text.
   */
  private Map<String, String> parseKeyValues(String attr) {
    Map<String, String> keyValues = new HashMap<String, String>();
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(attr);
    } catch (JSONException e) {
      return  keyValues;
    }
    Iterator<String> iterator = jsonObject.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      String value = jsonObject.optString(key);
      keyValues.put(key, value);
    }
    return keyValues;
  }
}
