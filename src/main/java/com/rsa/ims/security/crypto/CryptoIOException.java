/*
 * Crypto failure as an IOException, so it can be thrown from methods whose signatures declare only
 * IOException.
 */
package com.rsa.ims.security.crypto;

import java.io.IOException;

public class CryptoIOException extends IOException
{

	private static final long serialVersionUID = 4696826311119695281L;

	public CryptoIOException(String msg)
	{
		super(msg);
	}

	public CryptoIOException()
	{
		super();
	}

	public CryptoIOException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
