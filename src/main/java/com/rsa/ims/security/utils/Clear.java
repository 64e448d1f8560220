/*
 * Password scheme that keeps the password as plain text behind a {CLEAR} prefix and checks a
 * candidate by exact string equality.
 */
package com.rsa.ims.security.utils;

import java.security.SecureRandom;

/**
 * Stores passwords unencoded.
 */
public class Clear extends AlgorithmBase {

    @Override
    public boolean compare(String unhashedPassword, PasswordElements passwordElements, int saltSize) {
        // Case-sensitive exact match; saltSize is ignored, and a null unhashedPassword throws
        // NullPointerException.
        return unhashedPassword.equals(passwordElements.getStringPassword());
    }

    @Override
    public String encode(String password, int saltSize) {
        return "{CLEAR}" + password;
      }

    /**
     * This hook and those after it are not supported and throw, since this class does no hashing.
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
