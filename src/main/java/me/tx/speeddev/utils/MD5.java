package me.tx.speeddev.utils;

import java.security.MessageDigest;

public class MD5 {
    /**
     * Lowercase 32-character hex of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
