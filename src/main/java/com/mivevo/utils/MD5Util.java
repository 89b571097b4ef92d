/*
 * Turns a byte array into the usual MD5 hex text, so equal inputs always give the same
 * 32-character string.
 */
package com.mivevo.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5Util {

    /**
     * MD5 digest as 32 lowercase hex digits.
     */
    public static String getMD5String(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns each byte into 0..255, so -1 prints as "ff"; %02x pads small
                // values, so 10 prints as "0a" and the result stays 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; wrapping it keeps the
            // method free of a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
