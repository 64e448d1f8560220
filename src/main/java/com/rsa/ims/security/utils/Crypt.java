/*
 * Password scheme that delegates both hashing and checking to UnixCrypt and marks the stored form
 * with a {CRYPT} prefix; saltSize is ignored in both directions.
 */
package com.rsa.ims.security.utils;

import java.security.SecureRandom;

/**
 * Implements CRYPT.
 */
public class Crypt extends AlgorithmBase {

    @Override
    public String encode(String password, int saltSize) {
        String hashedPassword = UnixCrypt.crypt(password);
        return "{CRYPT}" + hashedPassword;
    }

    @Override
    public boolean compare(String unhashedPassword, PasswordElements hashedPassword, int saltSize) {
        // The stored value is passed first and the candidate second.
        return UnixCrypt.matches(hashedPassword.getStringPassword(), unhashedPassword);
    }

    /**
     * This hook and those after it are not supported and throw; this class relies only on its own
     * encode and compare.
     */
    @Override
    protected String getAlgorithm() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getCryptoTemplate() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected int getHashLength() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String stringEncode(byte[] hashedText) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected SecureRandom getRandomNumberGenerator() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hashSaltFirst() {
        throw new UnsupportedOperationException();
    }
    
}
