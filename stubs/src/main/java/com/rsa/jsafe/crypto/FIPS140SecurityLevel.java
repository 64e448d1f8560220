/*
 * Stand-in for the maker's crypto library class com.rsa.jsafe.crypto.FIPS140SecurityLevel,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe.crypto;

/**
 * FIPS-140 security levels.
 */
public final class FIPS140SecurityLevel {

    public static final FIPS140SecurityLevel LEVEL1 = new FIPS140SecurityLevel(1);
    public static final FIPS140SecurityLevel LEVEL2 = new FIPS140SecurityLevel(2);

    private final int level;

    private FIPS140SecurityLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "Level " + level;
    }
}
