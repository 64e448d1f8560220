package com.rsa.ims.security.crypto;

/**
 * Base interface for all Public Keys.
 *
 */
public interface PublicKey extends Key {

	/**
	 * Public key bytes in X.509 form.
	 */
	public byte[] getX509EncodedKey();

}
