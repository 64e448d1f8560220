package com.rsa.ims.security.crypto.impl;

import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.Key;

import java.security.SecureRandom;

public abstract class AbstractKeyImpl implements Key
{
	protected static TraceLog debug = TraceLog.getTraceLogger(AbstractKeyImpl.class);
	public static final int CRYPTO_RANDOM_PREPEND_LEN = 16;
	protected SecureRandom random = null;
	private String defName = null;

	public AbstractKeyImpl() throws CryptoException
	{
		// Every key gets its SecureRandom from the factory singleton at construction, so a factory
		// failure prevents any key from being built.
		random = CryptoFactory.getInstance().getSecureRandom();
	}

	public String getCryptoDefName()
	{
		return defName;
	}

	protected void setCryptoDefName(String name)
	{
		defName = name;
	}

	/**
	 * get a random prefix
	 * 
	 * @return non-null byte[]
	 */
	protected byte[] getRandomPrefix()
	{
		// Always 16 bytes; the decrypt side strips exactly this many.
		final byte[] result = new byte[CRYPTO_RANDOM_PREPEND_LEN];
		random.nextBytes(result);
		return result;
	}

	/**
	 * removes byte[0-15] from decrypted plain text that was salted with a random prefix
	 * 
	 * @param plainText
	 *            padded plain text with pre-pend random search attack prevention
	 * @param nonPadLength
	 *            lenth of plainText - padding
	 * 
	 * @return byte[0-15] sliced off subset array
	 */
	protected byte[] stripRandomPrefix(final byte[] plainText, final int nonPadLength)
	{
		// nonPadLength must be at least 16, or the array size is negative and the constructor
		// throws. For example, 40 decrypted bytes yield 24 bytes of payload.
		byte[] result = new byte[nonPadLength - CRYPTO_RANDOM_PREPEND_LEN];
		System.arraycopy(plainText, CRYPTO_RANDOM_PREPEND_LEN, result, 0, result.length);
		return result;
	}
}
