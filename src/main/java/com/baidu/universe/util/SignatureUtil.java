/*
 * Reads package info, turns the MD5 digest of the app's first signing certificate into
 * colon-separated uppercase hex, and compares it with two fixed values. getSignatureMd5 caches its
 * result in a static field. isSignatureTrusted calls it only when the installed APK file was last
 * modified more than five days ago.
 */
package com.baidu.universe.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;

public class SignatureUtil {

    private static String cachedSignatureMd5 = null;

    public static int getVersionCode(Context context) {
        // Delegates to AppUtils, whose cached lookup calls getPackageInfo2 in this class.
        return AppUtils.getVersionCode(context);
    }

    /**
     * 根据包名获取应用程序信息
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Signatures are requested too. Any failure, including an unknown package name,
            // returns null.
            packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Example: {0x0A, 0xFF} gives 0A:FF. There is no colon after the last byte, and an empty array
     * gives an empty string.
     */
    private static String toColonHex(byte[] data) {

        StringBuffer sb = new StringBuffer();
        int index = 0, len = data.length;

        for (byte b : data) {
            appendHexByte(b, sb);
            if (index < len - 1) {
                sb.append(":");
            }
            index++;
        }
        return sb.toString();
    }

    private static void appendHexByte(byte data, StringBuffer sb) {
        char[] symbol = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

        // Masking with 0xf0 before shifting keeps the index in 0..15 even for negative bytes.
        sb.append(symbol[(data & 0xf0) >> 4]);
        sb.append(symbol[data & 0x0f]);
    }

    public static String getSignatureMd5(Context context) {
        if (!TextUtils.isEmpty(cachedSignatureMd5)) {
            return cachedSignatureMd5;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed. A null or empty array throws and null is
            // returned, leaving the cache empty so a later call retries.
            Signature sig = pi.signatures[0];
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sig.toByteArray());
            cachedSignatureMd5 = toColonHex(md.digest());
            return cachedSignatureMd5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isSignatureTrusted(Context context) {

        String fileName = context.getApplicationContext().getPackageResourcePath();
        File apkFile = new File(fileName);
        if (apkFile.exists()) {

            // 5 * 24 * 3600 * 1000 is 432,000,000 ms, which fits in an int. A missing file, or one
            // modified within that window, returns true without any comparison.
            Long modifyTime = System.currentTimeMillis() - apkFile.lastModified();
            if (modifyTime > 5 * 24 * 3600 * 1000) {
                try {
                    // A digest equal to the first constant skips this block and reaches the final
                    // return true. Otherwise only the second constant returns true. A null digest
                    // matches neither and returns false.
                    if (!TextUtils.equals(getSignatureMd5(context),
                            "C2:B0:B4:97:D0:38:9E:6D:E1:50:5E:7F:D8:F4:D5:39")) {
                        if (TextUtils.equals(getSignatureMd5(context),
                                "A7:9A:0B:53:30:30:18:07:D9:01:42:1E:EE:9A:87:6A")) {
                            return true;
                        }
                        return false;
                    }
                } catch (Throwable e) {
                }
            }
        }
        return true;
    }

}
