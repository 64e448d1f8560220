/*
 * Base license exception. It carries a message, a localization key and format arguments, with an
 * optional cause, all passed straight to LocalizableSystemException.
 */
package com.rsa.license;

import com.rsa.common.LocalizableSystemException;

public class LicenseException extends LocalizableSystemException
{
	private static final long serialVersionUID = -7913715798006544593L;

	public LicenseException(String msg, String key, Object... args)
	{
		super(msg, key, args);
	}

	public LicenseException(String msg, String key, Throwable cause, Object... args)
	{
		super(msg, key, cause, args);
	}
}
