package com.rsa.ims.security.utils;

import com.rsa.ims.common.Base64;

import java.security.SecureRandom;

/**
 * Unsalted SHA-1 scheme. The decoded stored value is the 20-byte digest alone, so the salt hooks
 * return null and no random source is used.
 */
public class SHA1 extends AlgorithmBase {

    private static final String CRYPTO_TEMPLATE = "com.rsa.ims.security.crypto.SHA";

    /**
     * 20 bytes Base64-encode to 28 characters, ending in one '=' padding character.
     */
    private static final int SHA1_HASH_LENGTH = 20;

    /**
     * SHA-1 hashes are not salted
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
        // "SHA" is one of the names PasswordElements.strip Base64-decodes. Under any other name,
        // stored values would keep a null byte array.
        return "SHA";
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
        return SHA1_HASH_LENGTH;
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#stringEncode(byte[])
     */
    protected String stringEncode(byte[] decodedPassword) {
        return Base64.encode(decodedPassword);
    }

    /**
     * This algorithm does not generate salt
     * @throws UnsupportedOperationException when called
     * @see com.rsa.ims.security.utils.AlgorithmBase#getRandomNumberGenerator()
     */
    protected SecureRandom getRandomNumberGenerator() {
        // Throws so that any request for randomness from this unsalted algorithm fails at the
        // call.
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
