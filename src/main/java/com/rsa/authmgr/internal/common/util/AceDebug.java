package com.rsa.authmgr.internal.common.util;

/**
 * Renderings of binary data for traces and text fields.
 */
public final class AceDebug {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private AceDebug() {
    }

    /** The bytes as upper-case hexadecimal, two digits a byte, no separators. */
    public static String hexCompactString(byte[] data) {
        // Null in gives null out, not "null" or "".
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask after the shift drops the sign bits of negative bytes: (byte) 0xA5 gives
            // "A5".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
