package com.rsa.ims.security.utils;

import java.security.SecureRandom;

/**
 * Keeps the password as given behind a {PASSTHRU} tag. It overrides compare and encode itself, so
 * the hashing hooks below are not meant to run and each one throws.
 */
public class Passthru extends AlgorithmBase {

    /**
     * Compare two passwords
     *
     *
     * @param unhashedPassword -
     *            An unhashed password
     * @param passwordElements -
     *            The previously stored password
     * @param saltSize - Not used
     * @return true if the two passwords are the same, false otherwise
     */
    public boolean compare(String unhashedPassword, PasswordElements passwordElements, int saltSize) {
        // Compares with the text after the closing brace, as split off by PasswordElements.strip.
        // A stored value with no braces at all is compared whole. A null unhashedPassword throws
        // NullPointerException.
        return unhashedPassword.equals(passwordElements.getStringPassword());
    }


    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#encode(java.lang.String, int)
     */
    public String encode(String currentPasssword, int saltSize) {

        // For example, "abc" is stored as "{PASSTHRU}abc". saltSize is ignored.
        return "{PASSTHRU}" + currentPasssword;
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getAlgorithm()
     */
    protected String getAlgorithm() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getCryptoTemplate()
     */
    protected String getCryptoTemplate() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#getHashLength()
     */
    protected int getHashLength() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.rsa.ims.security.utils.AlgorithmBase#stringEncode(byte[])
     */
    protected String stringEncode(byte[] decodedPassword) {
        throw new UnsupportedOperationException();
    }


    /**
     * This algorithm does not generate salt
     * @throws UnsupportedOperationException when called
     * @see com.rsa.ims.security.utils.AlgorithmBase#getRandomNumberGenerator()
     */
    protected SecureRandom getRandomNumberGenerator() {
        throw new UnsupportedOperationException();
    }

    /**
     * This algorithm does not perform salting
     *
     * @throws UnsupportedOperationException when called
     *
     * @see com.rsa.ims.security.utils.AlgorithmBase#hashSaltFirst()
     */
    protected boolean hashSaltFirst() {
        throw new UnsupportedOperationException();
    }
    
}
