// Stand-in for the statistics SDK: no statistics service here, so events and page starts and
// ends are written to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class r {
    private static final String TAG = "mobstat";

    public static void a(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " label=" + label);
    }

    public static void a(Context context, String eventId, String label, int duration,
            Map<String, String> params) {
        Log.i(TAG, "event " + eventId + " label=" + label + " duration=" + duration
                + " params=" + params);
    }

    public static void a(Context context, String pageName) {
        Log.i(TAG, "page start " + pageName);
    }

    public static void b(Context context, String pageName) {
        Log.i(TAG, "page end " + pageName);
    }
}
