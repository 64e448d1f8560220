/*
 * Zeroes byte or char arrays in place so secrets left in them do not stay readable.
 */
package com.rsa.ims.security.lockbox.crypto;

import java.util.Arrays;

public abstract class SecureWipe {
    public static boolean lenient = false;
    
    public static void wipe(final byte[] b) {
        if (lenient || b != null) {
            Arrays.fill(b, (byte)0);
        }
    }
    
    public static void wipe(final char[] b) {
        if (lenient || b != null) {
            Arrays.fill(b, '\0');
        }
    }
}
