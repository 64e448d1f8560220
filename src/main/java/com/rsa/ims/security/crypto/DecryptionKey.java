package com.rsa.ims.security.crypto;

/**
 * Decryption key.
 *
 */
public interface DecryptionKey extends Key {

	/**
	 * Decrypt the given data
	 * @param data the data
	 * @return the decrypted data
	 * @exception CryptoException if an error occurs
	 */
	public byte[] decrypt(byte[] data) throws CryptoException ;

}
