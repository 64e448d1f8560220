/*
 * Stand-in for the maker's crypto library class com.rsa.jsafe.crypto.FIPS140Context,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe.crypto;

/**
 * Names the FIPS-140 mode a provider is created in: 0 FIPS-140, 1 non-FIPS-140.
 */
public class FIPS140Context {

    private final int mode;

    public FIPS140Context(int mode) {
        if (mode != 0 && mode != 1) {
            throw new IllegalArgumentException("unknown FIPS-140 mode " + mode);
        }
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
