package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * This exception is thrown when an attempt is made to obtain a single license
 * based on instanceID and there are more than 1 rows in the LICENSE table
 * that matches that criteria which is verboten.
 */
public class MultipleInstalledLicensesException
extends CommandException
{
	
	/**
	 * Serialization identity; changing it breaks deserialization of serialized instances.
	 */
	private static final long serialVersionUID = -8753265499644899235L;

	public MultipleInstalledLicensesException(){}

	public MultipleInstalledLicensesException(String msg, String msgKey, Object...params)
	{
		super(msg,msgKey,params);
	}

	public MultipleInstalledLicensesException(String msg, String messageKey,
			Throwable cause, Object... params)
	{
		super(msg, messageKey, cause, params);
	}
	
	/**
	 * Package-private, so only classes in com.rsa.license can wrap a LocalizableException this
	 * way.
	 */
	MultipleInstalledLicensesException(LocalizableException e)
	{
		super(e);
	}
}
