package com.rsa.ims.security.utils;

import com.rsa.ims.common.Base64;

import java.security.SecureRandom;

/**
 * Unsalted MD5 scheme. The decoded stored value is the 16-byte digest alone, so the salt hooks
 * return null and no random source is ever used.
 */
public class MD5 extends AlgorithmBase {

    private static final String CRYPTO_TEMPLATE = "com.rsa.ims.security.crypto.MD5";

    /**
     * 16 bytes Base64-encode to 24 characters, ending in two '=' padding characters.
     */
    private static final int MD5_HASH_LENGTH = 16;

    /**
     * MD5 hashes are not salted
     *
     * @param saltSize -
     *            Not used
     * @return null
     */
    protected byte[] generateSalt(int saltSize) {
        return null;
    }

    /**
     * Retrieves the salt portion of the hash. Will return null by default (for MD5) but is overridden by the
     * appropraite algorithm classes that use salt
     *
     * @param decodedPasswordAndSalt hash to retrieve salt from
     * @return null
     */
    protected byte[] getSalt(byte[] decodedPasswordAndSalt) {
        return null;
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getAlgorithm()
     */
    protected String getAlgorithm() {
        // PasswordElements.strip Base64-decodes only a fixed list of tag names, ignoring case, and
        // "MD5" is one of them.
        return "MD5";
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getCryptoTemplate()
     */
    protected String getCryptoTemplate() {
        return CRYPTO_TEMPLATE;
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getHashLength()
     */
    protected int getHashLength() {
        return MD5_HASH_LENGTH;
    }

    /**
     * Convert an <code>byte</code> array to an <code>String</code>. This
     * implementation does so using Base64 encoding for MD5 hashed passwords
     *
     * @param encoded
     *            <code>byte[]</code> to convert to <code>String</code>
     * @return Base64 encoded equivalent of the given <code>byte[]</code>
     */
    protected String stringEncode(byte[] encoded) {
        return Base64.encode(encoded);
    }

    /**
     * This algorithm does not generate salt
     * @throws UnsupportedOperationException when called
     * @see com.rsa.ims.security.utils.AlgorithmBase#getRandomNumberGenerator()
     */
    protected SecureRandom getRandomNumberGenerator() {
        // Throws instead of returning null, so any request for randomness from this unsalted
        // algorithm fails at the call.
        throw new UnsupportedOperationException();
    }

    /**
     * This algorithm does not generate salt
     *
     * @return false
     *
     * @see com.rsa.ims.security.utils.AlgorithmBase#hashSaltFirst()
     */
    protected boolean hashSaltFirst() {
        return false;
    }
}
