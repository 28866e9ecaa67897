// Stand-in for the device security SDK: its device token is a digest of the device's ANDROID_ID.
package com.baidu.sofire.ac;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

public class FH {

    // Nothing to set up: the token needs neither keys nor the policy consent.
    public static void init(Context context, String appKey, String secKey, int hostId) {
    }

    public static void setAgreePolicy(Context context, boolean agree) {
    }

    public static String gzfi(Context context, String key, int flag) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(androidId).getBytes("UTF-8"));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
