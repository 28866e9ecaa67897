// Stand-in for the device SDK's CUID: the upper-case hex MD5 of the device's ANDROID_ID.
package com.baidu.android.a.d;

import android.content.Context;
import android.provider.Settings;

import com.baidu.android.a.c.d;

import java.math.BigInteger;

public class a_2 {
    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            return String.format("%032X", new BigInteger(1, d.a(String.valueOf(androidId).getBytes())));
        } catch (Exception e) {
            return "";
        }
    }
}
