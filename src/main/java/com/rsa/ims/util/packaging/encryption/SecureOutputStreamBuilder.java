package com.rsa.ims.util.packaging.encryption;

import com.rsa.ims.security.crypto.CryptoException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;

import javax.crypto.CipherOutputStream;

/**
 * Interface for classes that can initialize <code>CipherOutputStream</code>s
 * for encrypting data that will be written to other streams. Data encrypted
 * using instances of these classes can be decrypted by a
 * <code>SecureInputStreamBuilder</code>.
 * 
 */
public interface SecureOutputStreamBuilder 
{
	/**
	 * Returns a <code>CipherOutputStream</code> initialized to encrypt data
	 * written on the given <code>OutputStream</code>, using the given password
	 * data. After calling this method, <code>output</code> can be viewed as a
	 * normal <code>OutputStream</code>.
	 * 
	 * @param output
	 *            - the <code>OutputStream</code> on which the encrypted data
	 *            will be written.
	 * @param passwordData
	 *            - password used to encrypt the package.
	 */
	public CipherOutputStream initCipherStream(OutputStream output, byte[] passwordData)
			throws CryptoException, InvalidKeyException, IOException;
}
