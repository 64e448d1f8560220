package com.rsa.ims.util.packaging.encryption;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.util.packaging.encryption.impl.SecureStreamFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Supplies encrypting and decrypting streams based on password data,
 * delegating to a {@link SecureStreamFactory}.
 * 
 */
public class SecureStreamFactoryHelper 
{
	/**
	 * Every call on this helper is passed on to this factory.
	 */
	private SecureStreamFactory secureStreamFactory = null;
	
	/**
	 * Constructor to wire up the high level implementation
	 */
	public SecureStreamFactoryHelper(){
		// The factory is created once per helper and shared by all of its calls.
		secureStreamFactory = new SecureStreamFactory();
	}

	/**
	 * Returns a <code>CipherInputStream</code> initialized to decrypt a package
	 * from the given <code>InputStream</code> using the given password data.
	 * After calling this method, the input stream can be viewed as a normal
	 * stream.
	 * 
	 * @param input
	 *            - the <code>InputStream</code> containing an encrypted
	 *            package.
	 * @param password
	 *            - password used to encrypt the package. Must be the same as
	 *            was used by the client who created the package.
	 * @return CipherInputStream initialized to decrypt package data.
	 * @throws CryptoException
	 * @throws InvalidKeyException
	 * @throws IOException
	 */
	public CipherInputStream buildInputStream(InputStream input,
			byte[] password) throws InvalidKeyException, CryptoException,
			IOException {
		// The password must match the bytes used when encrypting; a mismatch surfaces as an
		// exception here or as unreadable data when the stream is read.
		return this.secureStreamFactory.buildInputStream(input, password);
	}

	/**
	 * Returns a <code>CipherOutputStream</code> initialized to encrypt data
	 * written on the given <code>OutputStream</code>, using the given password
	 * data. After calling this method, <code>output</code> can be viewed as a
	 * normal <code>OutputStream</code>.
	 * 
	 * @param output
	 *            - the <code>OutputStream</code> on which the encrypted data
	 *            will be written.
	 * @param password
	 *            - password used to encrypt the package.
	 */
	public CipherOutputStream buildOutputStream(OutputStream output,
			byte[] password) throws InvalidKeyException, CryptoException,
			IOException {
		// The returned stream must be closed so the last padded block is written; without that the
		// package cannot be decrypted.
		return this.secureStreamFactory.buildOutputStream(output, password);
	}
}
