/*
 * Returns a string's SHA-256 digest as 64 lowercase hex characters; failures surface as
 * RuntimeException.
 */
package com.easemob.redpacketsdk.utils;

import java.security.MessageDigest;

public class SHA256Util {

    /** Hex SHA-256 digest of the UTF-8 text. */
    public static String SHA256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A Byte argument formats unsigned here, so byte -1 becomes ff and 10 becomes 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
