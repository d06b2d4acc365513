package com.norlerio.app;

import java.security.MessageDigest;

public class MD5 {
    /**
     * MD5 of the bytes as 32 lower-case hex digits; null if the digest is not available.
     */
    public static String getMessageDigest(byte[] buffer) {
        char[] hexDigits = "0123456789abcdef".toCharArray();
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
