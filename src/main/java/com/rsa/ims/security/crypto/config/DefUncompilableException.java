/*
 * Checked error for definitions that fail to parse, compile or link; PublicKeyDef and
 * PrivateKeyDef wrap duplicate registrations in it during linking.
 */
package com.rsa.ims.security.crypto.config;

public class DefUncompilableException extends DefException {
	private static final long serialVersionUID = -3558509963611126364L;
	
	public DefUncompilableException()
	{
		super();
	}

	public DefUncompilableException(String msg)
	{
		super(msg);
	}

	public DefUncompilableException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public DefUncompilableException(Throwable cause)
	{
		super(cause);
	}

}
