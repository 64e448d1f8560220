package com.rsa.ims.util.packaging.encryption;

import com.rsa.ims.security.crypto.CryptoException;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;

import javax.crypto.CipherInputStream;

/**
 * Interface for classes that can initialize <code>CipherInputStream</code>s for
 * decrypting data from other streams. Data encrypted by a
 * <code>SecureOutputStreamBuilder</code> can be decrypted using instances of
 * these classes.
 * 
 */
public interface SecureInputStreamBuilder 
{
	/**
	 * Returns a <code>CipherInputStream</code> initialized to decrypt a package
	 * from the given <code>InputStream</code> using the given password data.
	 * After calling this method, the input stream can be viewed as a normal
	 * stream.
	 * 
	 * @param input
	 *            - the <code>InputStream</code> containing an encrypted
	 *            package.
	 * @param passwordData
	 *            - password used to encrypt the package. Must be the same as
	 *            was used by the client who created the package.
	 * @return CipherInputStream initialized to decrypt package data.
	 * @throws CryptoException
	 * @throws InvalidKeyException
	 * @throws IOException
	 */
	public CipherInputStream initCipherStream(InputStream input, 
																						  byte[] passwordData)
			throws CryptoException, InvalidKeyException, IOException;
}
