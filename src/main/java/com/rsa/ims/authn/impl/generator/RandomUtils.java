/*
 * Supplies SecureRandom helpers: randomIntBetween draws an inclusive integer, shuffle uses it for
 * an in-place Fisher–Yates shuffle, and the character generator draws from space through tilde.
 */
package com.rsa.ims.authn.impl.generator;

import java.security.SecureRandom;

public final class RandomUtils {
    static final int MIN_PRINTABLE_ASCII_CHAR = 0x20;
    static final int MAX_PRINTABLE_ASCII_CHAR = 0x7E;
    /**
     * This is 94, one less than the 95 printable characters, so callers add 1.
     */
    static final int PRINTABLE_ASCII_RANGE = MAX_PRINTABLE_ASCII_CHAR - MIN_PRINTABLE_ASCII_CHAR;

    private RandomUtils(){
    };
    
    public static void shuffle(char[] array, SecureRandom secureRandom) {
        for (int i = array.length - 1; i > 0; i--) {
            // The draw includes i, so an element may stay in place.
            int index = randomIntBetween(0, i, secureRandom);

            if (index != i) {
                swap(array, i, index);
            }
        }
    }

    private static void swap(char[] array, int index1, int index2) {
        char tmp = array[index1];
        array[index1] = array[index2];
        array[index2] = tmp;
    }

    public static int randomIntBetween(int start, int finish, SecureRandom secureRandom) {
        // nextInt excludes its bound, hence +1: (3, 5) yields 3 + nextInt(3), giving 3 to 5.
        return (start == finish) ? start : start + secureRandom.nextInt(finish - start + 1);
    }

    public static char generateRandomPrintableAsciiChar(SecureRandom secureRandom) {
        // inclusive of both ends of the printable range
        return (char) (MIN_PRINTABLE_ASCII_CHAR + secureRandom.nextInt(PRINTABLE_ASCII_RANGE + 1));
    }
}
