/*
 * Declares a key pair that hands out separate encryption, decryption, signing and verification
 * views of itself. Each getter can fail with CryptoException.
 */
package com.rsa.ims.security.crypto;

/**
 * An interface defining a Public/Private KeyPair.
 *
 */
public interface KeyPair extends Key {

    public EncryptionKey getEncryptionKey() throws CryptoException;
    public DecryptionKey getDecryptionKey() throws CryptoException;
 
    public SigningKey getSigningKey() throws CryptoException;
    public VerificationKey getVerificationKey() throws CryptoException;
    
}
