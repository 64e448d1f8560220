package com.rsa.ims.security.utils;

import com.rsa.ims.common.Base64;

import java.security.SecureRandom;

/**
 * Salted SHA-1 scheme. It shares the crypto template and the 20-byte digest length with SHA1, and
 * differs in tag name and salting.
 */
public class SSHA1 extends AlgorithmBase {

    private static final String CRYPTO_TEMPLATE = "com.rsa.ims.security.crypto.SHA";

    private static final int SHA1_HASH_LENGTH = 20;

    /**
     * Null until setRandomNumberGenerator is called, and getRandomNumberGenerator returns it as
     * is.
     */
    private SecureRandom randomNumberGenerator;

    /**
     * @see com.rsa.ims.security.utils.HashAlgorithm#setRandomNumberGenerator(java.security.SecureRandom)
     */
    public void setRandomNumberGenerator(SecureRandom random) {
        randomNumberGenerator = random;
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getAlgorithm()
     */
    @Override
    protected String getAlgorithm() {
        // "SSHA" is one of the names PasswordElements.strip Base64-decodes.
        return "SSHA";
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getCryptoTemplate()
     */
    @Override
    protected String getCryptoTemplate() {
        return CRYPTO_TEMPLATE;
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getHashLength()
     */
    @Override
    protected int getHashLength() {
        return SHA1_HASH_LENGTH;
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#stringEncode(byte[])
     */
    @Override
    protected String stringEncode(byte[] decodedPassword) {
        return Base64.encode(decodedPassword);
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getRandomNumberGenerator()
     */
    @Override
    protected SecureRandom getRandomNumberGenerator() {
        return randomNumberGenerator;
    }

    /**
     * Algorithm specific rule for whether the salt portion of the hash
     * should be prepended to the hash or appended to the hash (before encoding).
     * @return boolean indicating whether the salt portion of the hash
     * should be prepended to the hash or appended to the hash
     *
     * @see com.rsa.ims.security.utils.AlgorithmBase#hashSaltFirst()
     */
    @Override
    protected boolean hashSaltFirst() {
        // Per the rule above, this value fixes where the salt sits relative to the digest. SSHA256
        // returns true instead.
        return false;
    }
}
