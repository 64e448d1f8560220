/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.CryptoJ,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Library state. The stand-in works through the JDK's providers, which are not a
 * FIPS-140 validated module: it reports itself as not FIPS-140 compliant.
 * Its self-test is a known-answer test of SHA-256.
 */
public final class CryptoJ {

    /** The operational state. */
    public static final int OPERATIONAL_STATE = 2;
    /** The state after a failed self-test. */
    public static final int FAILED_STATE = 3;

    private static final byte[] SHA256_ABC = {
        (byte) 0xba, (byte) 0x78, (byte) 0x16, (byte) 0xbf, (byte) 0x8f, (byte) 0x01, (byte) 0xcf, (byte) 0xea,
        (byte) 0x41, (byte) 0x41, (byte) 0x40, (byte) 0xde, (byte) 0x5d, (byte) 0xae, (byte) 0x22, (byte) 0x23,
        (byte) 0xb0, (byte) 0x03, (byte) 0x61, (byte) 0xa3, (byte) 0x96, (byte) 0x17, (byte) 0x7a, (byte) 0x9c,
        (byte) 0xb4, (byte) 0x10, (byte) 0xff, (byte) 0x61, (byte) 0xf2, (byte) 0x00, (byte) 0x15, (byte) 0xad };

    private static Boolean selfTest;
    private static SecureRandom seeder;

    private CryptoJ() {
    }

    public static boolean isFIPS140Compliant() {
        return false;
    }

    public static String getFIPS140ModuleName() {
        return "JCA";
    }

    public static FIPS140SecurityLevel getFIPS140SecurityLevel() {
        return FIPS140SecurityLevel.LEVEL1;
    }

    /**
     * @return whether the known-answer self-test passed
     */
    public static synchronized boolean selfTestPassed() {
        if (selfTest == null) {
            try {
                byte[] d = MessageDigest.getInstance("SHA-256").digest("abc".getBytes("US-ASCII"));
                selfTest = Boolean.valueOf(Arrays.equals(d, SHA256_ABC));
            } catch (Exception e) {
                selfTest = Boolean.FALSE;
            }
        }
        return selfTest.booleanValue();
    }

    /**
     * @return {@link #OPERATIONAL_STATE} when the self-test passed, else {@link #FAILED_STATE}
     */
    public static int getState() {
        return selfTestPassed() ? OPERATIONAL_STATE : FAILED_STATE;
    }

    /**
     * @return the library's entropy source, seeded by the JDK
     */
    public static synchronized SecureRandom getSeeder() {
        if (seeder == null) {
            seeder = new SecureRandom();
        }
        return seeder;
    }
}
