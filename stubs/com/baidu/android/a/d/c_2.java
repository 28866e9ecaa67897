// Stand-in for the device SDK's device id: the telephony device id, or "" when there is none or
// the app may not read it.
package com.baidu.android.a.d;

import android.content.Context;
import android.telephony.TelephonyManager;

public class c_2 {
    public static String c(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
