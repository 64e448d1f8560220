package com.rsa.authmgr.internal.coreapi.cipher;

import com.rsa.jsafe.FIPS140Context;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_MessageDigest;
import com.rsa.jsafe.JSAFE_SymmetricCipher;
import com.rsa.jsafe.JSAFE_UnimplementedException;

/**
 * Creates the crypto objects of algorithms that FIPS-140 mode does not allow
 * (the legacy formats the authentication manager still reads), in non-FIPS-140
 * mode, on the Java device.
 */
public final class NonFIPSModeUtil {

    /**
     * The device name passed to every getInstance call here.
     */
    private static final String DEVICE = "Java";

    private NonFIPSModeUtil() {
    }

    /**
     * @param transformation the cipher, e.g. "DES/ECB/NoPad"
     * @return a symmetric cipher in non-FIPS-140 mode
     */
    @SuppressWarnings("deprecation")
    public static JSAFE_SymmetricCipher getNonFipsJSAFE_SymmetricCipher(String transformation)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_InvalidUseException {
        // The mode is named explicitly, so the algorithm is allowed even where FIPS-140 mode would
        // refuse it. Use this only for the legacy formats the class comment names.
        return JSAFE_SymmetricCipher.getInstance(transformation, DEVICE,
                new FIPS140Context(FIPS140Context.MODE_NON_FIPS140));
    }

    /**
     * @param algorithm the digest, e.g. "MD5"
     * @return a message digest in non-FIPS-140 mode
     */
    @SuppressWarnings("deprecation")
    public static JSAFE_MessageDigest getNonFipsJSAFE_MessageDigest(String algorithm)
            throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException, JSAFE_InvalidUseException {
        // Same mode as the cipher above, for digests such as MD5 that FIPS-140 mode refuses.
        return JSAFE_MessageDigest.getInstance(algorithm, DEVICE,
                new FIPS140Context(FIPS140Context.MODE_NON_FIPS140));
    }
}
