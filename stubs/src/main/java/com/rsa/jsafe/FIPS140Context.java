/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.FIPS140Context,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * Names the FIPS-140 mode an object is created in. The stand-in's algorithms
 * come from the JDK's providers, which run in one mode, so the context only
 * carries the mode that was asked for.
 */
@Deprecated
public class FIPS140Context {

    /** FIPS-140 mode. */
    public static final int MODE_FIPS140 = 0;
    /** Non-FIPS-140 mode. */
    public static final int MODE_NON_FIPS140 = 1;

    private final int mode;

    /**
     * @param mode {@link #MODE_FIPS140} or {@link #MODE_NON_FIPS140}
     * @throws JSAFE_InvalidUseException if the mode is unknown, or FIPS-140 mode
     *             is asked for while the library is not FIPS-140 compliant
     */
    public FIPS140Context(int mode) throws JSAFE_InvalidUseException {
        if (mode != MODE_FIPS140 && mode != MODE_NON_FIPS140) {
            throw new JSAFE_InvalidUseException("unknown FIPS-140 mode " + mode);
        }
        if (mode == MODE_FIPS140 && !CryptoJ.isFIPS140Compliant()) {
            throw new JSAFE_InvalidUseException("FIPS-140 mode is not available");
        }
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
