package com.rsa.ims.security.crypto;

/**
 * Encryption Key.
 *
 */
public interface EncryptionKey extends Key {


	/**
	 * Encrypt the given data
	 * @param data the data
	 * @return the encrypted data
	 * @exception CryptoException if an error occurs
	 */
	public byte[] encrypt(byte[] data) throws CryptoException ;

	

}
