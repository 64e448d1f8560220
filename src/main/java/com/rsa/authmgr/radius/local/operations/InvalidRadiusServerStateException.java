/*
 * A CommandException subtype whose constructors pass either message, message key, optional cause
 * and params, or an existing LocalizableException, straight to CommandException, letting callers
 * catch this case on its own.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class InvalidRadiusServerStateException extends CommandException
{
	private static final long serialVersionUID = -6903007126994940856L;

	public InvalidRadiusServerStateException(String message, String messageKey, Object... params)
	{
		super(message, messageKey, params);
	}

	public InvalidRadiusServerStateException(String message, String messageKey, Throwable cause, Object... params)
	{
		super(message, messageKey, cause, params);
	}

	public InvalidRadiusServerStateException(LocalizableException le)
	{
		super(le);
	}
	
}
