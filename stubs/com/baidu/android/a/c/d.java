// Stand-in for the device SDK's digest helper: the MD5 digest of the bytes.
package com.baidu.android.a.c;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class d {
    public static byte[] a(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }
}
