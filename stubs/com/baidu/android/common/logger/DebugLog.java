// Stand-in for the SDKs' debug logger: writes to the debug log.
package com.baidu.android.common.logger;

import android.util.Log;

public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
