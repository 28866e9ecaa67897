/*
 * Thin static wrappers that pass event and page calls through to static methods of r. They only
 * adjust which arguments are sent.
 */
package com.baidu.universe.statistics;

import android.content.Context;

import com.baidu.mobstat.r;

import java.util.Map;

public class StatHelper {

    public static void sendEvent(Context context, String eventId) {
        // eventId is passed in both of the last two positions. sendEventWithLabel uses the same
        // call shape with a separate label.
        r.a(context, eventId, eventId);
    }

    public static void sendEventWithLabel(Context context, String eventId, String eventLabel) {
        r.a(context, eventId, eventLabel);
    }

    public static void sendEventWithParams(Context context, String eventId, Map<String, String> params) {
        // Null or empty params fall back to sendEvent. The five-argument form is used only with at
        // least one entry, and always with 1 in the fourth position.
        if (params == null || params.size() == 0) {
            sendEvent(context, eventId);
            return;
        }
        int duration = 1;
        r.a(context, eventId, eventId, duration, params);
    }

    public static void onPageStart(Context context, String pageName) {
        r.a(context, pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        r.b(context, pageName);
    }
}
