// Stand-in for the emulator-detection helper: a short text of the Build fields that tell an
// emulator from a device.
package com.baidu.appsearch.util;

import android.content.Context;
import android.os.Build;

public class AndroidEmulatorUtils {
    public static String a(Context context) {
        return Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.BRAND
                + "|" + Build.PRODUCT + "|" + Build.HARDWARE;
    }
}
