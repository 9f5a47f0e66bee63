/*
 * Produces the lowercase hex MD5 digest of a string's UTF-8 bytes. It returns null for null or
 * blank input, or when the digest throws.
 */
package com.cw.sdk.util;

import java.security.MessageDigest;

/**
 * MD5散列值加密算法
 */
public class Md5Util {

    public static String md5(String str) {
        return hash(str, "md5");
    }

    /**
     * A blank type falls back to "MD5", and MessageDigest matches algorithm names without regard
     * to case, so "md5" works too.
     */
    private static String hash(String str, String type) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        if (type == null || type.trim().length() == 0) {
            type = "MD5";
        }
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance(type);
            md.reset();
            md.update(str.getBytes("UTF-8"));
            result = toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 always gives three hex digits, and substring keeps the last two, which
            // keeps the leading zero: byte 0x0A becomes 0x10A, "10a", then "0a".
            sb.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
        }
        return sb.toString();
    }
}
