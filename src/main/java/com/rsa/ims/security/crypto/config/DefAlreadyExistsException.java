/*
 * Checked error raised when a name is registered twice, by KeyPairDef.addDef or
 * CryptoProviderDef.parseElement; only this package can construct it.
 */
package com.rsa.ims.security.crypto.config;

class DefAlreadyExistsException extends DefException {
	private static final long serialVersionUID = 3636085501184387243L;

	 DefAlreadyExistsException()
	{
		super();
	}

	DefAlreadyExistsException(String msg)
	{
		super(msg);
	}

	DefAlreadyExistsException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	DefAlreadyExistsException(Throwable cause)
	{
		super(cause);
	}
}
