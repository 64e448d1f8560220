package com.rsa.ims.security.crypto;

/**
 * Cryptography-related Key.
 *
 */
public interface CryptoKey extends EncryptionKey, DecryptionKey {


}
