package com.rsa.authmgr.internal.common.oa.generator;

import java.security.SecureRandom;

/**
 * Generates emergency access codes: random codes drawn from the character
 * classes that the token policy allows.
 */
public final class EmergencyAccessCode {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final String PUNCTUATION = "!#$%&()*+,-./:;<=>?@[]^_{|}~";

    private static final SecureRandom RANDOM = new SecureRandom();

    private EmergencyAccessCode() {
    }

    /**
     * A random code of the given length, as ASCII bytes, of letters, digits and
     * punctuation as allowed (digits when none is allowed).
     */
    public static byte[] generateRandomPassword(int length, boolean letters, boolean digits, boolean punctuation) {
        StringBuilder alphabet = new StringBuilder();
        if (letters) {
            alphabet.append(LETTERS);
        }
        // && binds tighter than ||, so digits join when asked for or when neither letters nor
        // punctuation are. The alphabet is therefore never empty: all false gives the 10 digits.
        if (digits || alphabet.length() == 0 && !punctuation) {
            alphabet.append(DIGITS);
        }
        if (punctuation) {
            alphabet.append(PUNCTUATION);
        }
        // A length of 0 gives an empty code; a negative length throws NegativeArraySizeException.
        byte[] code = new byte[length];
        for (int i = 0; i < length; i++) {
            // Every alphabet character is ASCII, so the byte cast keeps its value.
            code[i] = (byte) alphabet.charAt(RANDOM.nextInt(alphabet.length()));
        }
        return code;
    }
}
