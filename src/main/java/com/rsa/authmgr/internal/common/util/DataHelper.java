package com.rsa.authmgr.internal.common.util;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Small helpers for the binary layouts of stored data.
 */
public final class DataHelper {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private DataHelper() {
    }

    /** The string's characters as ASCII bytes. */
    public static byte[] getAsciiBytes(String value) {
        // Characters outside US-ASCII become '?', not an error; a null value throws
        // NullPointerException.
        return value.getBytes(ASCII);
    }

    /** Fills array[from, to) with the character. */
    public static void setArray(char[] array, int from, int to, char value) {
        // to is exclusive; from > to throws IllegalArgumentException, and bounds outside the array
        // throw ArrayIndexOutOfBoundsException.
        Arrays.fill(array, from, to, value);
    }
}
