package com.quadanex.robotsdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the map files.
 */
public class UtilTool {

    /**
     * Joins two bytes into an unsigned 16-bit value, high byte first. Callers pass (b[k+1], b[k])
     * for the little-endian fields of the map files.
     */
    public static int getUnsignedShort(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static String byteToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
