package com.rsa.ims.security.crypto;

import com.rsa.ims.security.crypto.spi.AbstractCryptoObject;

/**
 * Message Digest Interface.
 * @see Hash
 * 
 */
public interface MessageDigest extends Hash, AbstractCryptoObject {

}
