package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * This exception is thrown when an attempt is made to install a mix
 * of instantiable and fixed licenses.
 */
public class MixedLicenseTypesException
extends CommandException
{
	/**
	 * Serialization identity; changing it breaks deserialization of serialized instances.
	 */
	private static final long serialVersionUID = 4399985601526156266L;

	public MixedLicenseTypesException(){}

	public MixedLicenseTypesException(String msg, String msgKey, Object...params)
	{
		super(msg,msgKey,params);
	}

	public MixedLicenseTypesException(String msg, String messageKey,
			Throwable cause, Object... params)
	{
		super(msg, messageKey, cause, params);
	}
	
	/**
	 * Package-private, so only classes in com.rsa.license can wrap a LocalizableException this
	 * way.
	 */
	MixedLicenseTypesException(LocalizableException e)
	{
		super(e);
	}
}
