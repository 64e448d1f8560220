package com.rsa.ims.security.crypto.impl;

import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.Key;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.SecureRandom;

/**
 * The implementation of the Key interface.  All key classes should be derived
 * from this implementation.
 *
 */
public abstract class AbstractKeyImpl implements Key {

	private static final long serialVersionUID = 20090511L;

	/**
	 * The number of bytes prepended to each plaintext
	 */
	public static final int CRYPTO_RANDOM_PREPEND_LEN = 16;
	
	/**
	 * The random number generator.
	 */
	protected transient SecureRandom random;
	
	/**
	 * The name of the crypto definition this key was created under
	 */
	private String defName = null;

	/**
	 * Constructor
	 * @throws CryptoException if the SecureRandom reference cannot be
	 * obtained from the CryptoFactory.
	 */
	public AbstractKeyImpl() throws CryptoException {
		// The random field is transient, so this reference is never serialized and readObject must
		// fetch it again after deserialization.
		random = CryptoFactory.getInstance().getSecureRandom();
	}

	/**
	 * Implementation of the Key interface.
	 * @see com.rsa.ims.security.crypto.Key#getCryptoDefName()
	 */
	@Override
	public String getCryptoDefName() {
		return defName;
	}

	/**
	 * Allows derived classes to get access to the SecureRandom instance
	 * @return the random number generator
	 */
	protected final SecureRandom getRandom() {
		return random;
	}

	/**
	 * @param cryptoDefName the name of the crypto definition this key will be
	 * associated with.
	 */
	protected final void setCryptoDefName(String cryptoDefName) {
		this.defName = cryptoDefName;
	}

	/**
	 * Generates a series of random bytes that will be prepended to the 
	 * plaintext to generate pseudo-randomness.
	 * @return a series of random bytes that will be prepended to the 
	 * plaintext to generate pseudo-randomness.
	 */
	protected final byte[] getRandomPrefix() {
		// Always 16 bytes, so stripRandomPrefix can remove it by fixed length without storing the
		// prefix size.
		final byte[] rndBytes = new byte[AbstractKeyImpl.CRYPTO_RANDOM_PREPEND_LEN];
		
		this.getRandom().nextBytes(rndBytes);
		
		return rndBytes;
	}
	
	/**
	 * Removes the random prefix from the first <code>outlen</code> bytes of
	 * the given text.
	 * @param textWithPrefix the text starting with the random prefix
	 * @param outlen the number of valid bytes in <code>textWithPrefix</code>
	 * @return the text without the random prefix
	 */
	protected final byte[] stripRandomPrefix(byte[] textWithPrefix, int outlen) {
		// Precondition: outlen must be at least CRYPTO_RANDOM_PREPEND_LEN, or the array size is
		// negative and NegativeArraySizeException is thrown. With outlen 40 the result holds bytes
		// 16 to 39, 24 bytes in all; bytes past outlen are ignored.
		final byte[] textWithoutPrefix = new byte[outlen - AbstractKeyImpl.CRYPTO_RANDOM_PREPEND_LEN];
		
		System.arraycopy(textWithPrefix, AbstractKeyImpl.CRYPTO_RANDOM_PREPEND_LEN, textWithoutPrefix, 0, textWithoutPrefix.length);
		
		return textWithoutPrefix;
	}
	
	/**
	 * Initializes the instance after deserialization.  Restores the cached
	 * SecureRandom reference.
	 * @param in the stream to read the object from.
	 * @throws ClassNotFoundException 
	 * @throws IOException if the SecureRandom reference cannot be set.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		try {
			// Restored only after defaultReadObject, so defName is already populated; a
			// CryptoException is wrapped in IOException because readObject may only throw the
			// stream exceptions.
			random = CryptoFactory.getInstance().getSecureRandom();
		} catch (CryptoException e) {
			throw new IOException("Unable to set the SecureRandom reference", e);
		}
	}
}
