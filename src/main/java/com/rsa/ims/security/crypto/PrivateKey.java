package com.rsa.ims.security.crypto;

/**
 * Base interface for all Private Keys.
 *
 */
public interface PrivateKey extends Key {

	/**
	 * Private key bytes in PKCS#8 form.
	 */
	public byte[] getPKCS8EncodedKey();

}
