/*
 * Adds accessors for an IV to the encrypt/decrypt key contract, plus setters for raw key bytes,
 * either a whole array or a start/length slice.
 */
package com.rsa.ims.security.crypto;

/**
 * Data Enciphement Key.
 *
 */
public interface DataEnciphermentKey extends CryptoKey, Key {

    public byte[] getIV();
    public void setIV(byte[] iv);
    public void setKey(byte[] key);
    public void setKey(byte[] bytes, int start, int len);
	
}
