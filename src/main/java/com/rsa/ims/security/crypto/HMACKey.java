package com.rsa.ims.security.crypto;

/**
 * Message Authentication Code Key.
 *
 */
public interface HMACKey extends Hash, Key {

    /**
     * Replaces the secret used for every later hash and digest call.
     */
    public void setKey(byte[] key) throws CryptoException;
    
}
