/*
 * Declares a password-based encrypt/decrypt key that exposes its password and salt.
 */
package com.rsa.ims.security.crypto;

/**
 * Password based key.
 *
 */
public interface PBEKey extends CryptoKey, Key {
    public char[] getPassword();
    public void setSalt(byte[] salt);
    public byte[] getSalt(byte[] bytes) throws CryptoException;
}
