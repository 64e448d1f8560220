package com.rsa.authmgr.internal.common.util;

/**
 * Hexadecimal text to bytes.
 */
public final class HexString {

    private HexString() {
    }

    /**
     * The first length bytes that the hex string spells, or null when it is too
     * short or holds other characters.
     */
    public static byte[] convertToByteArray(String hex, int length) {
        // Characters beyond length * 2 are ignored: "0aFF" with length 1 gives {0x0A}. A length of
        // 0 gives an empty array.
        if (hex == null || length < 0 || hex.length() < length * 2) {
            return null;
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // Upper and lower case both work: "a5" and "A5" give 0xA5, -91 as a byte.
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }
}
