/*
 * Stand-in for the maker's crypto library class com.rsa.jsafe.crypto.CryptoJ,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe.crypto;

/**
 * Library state; the same answers as {@link com.rsa.jsafe.CryptoJ}.
 */
public final class CryptoJ {

    private CryptoJ() {
    }

    public static boolean isFIPS140Compliant() {
        return com.rsa.jsafe.CryptoJ.isFIPS140Compliant();
    }

    public static String getFIPS140ModuleName() {
        return com.rsa.jsafe.CryptoJ.getFIPS140ModuleName();
    }

    public static boolean selfTestPassed() {
        return com.rsa.jsafe.CryptoJ.selfTestPassed();
    }

    public static int getState() {
        return com.rsa.jsafe.CryptoJ.getState();
    }

    public static FIPS140SecurityLevel getFIPS140SecurityLevel() {
        return FIPS140SecurityLevel.LEVEL1;
    }
}
