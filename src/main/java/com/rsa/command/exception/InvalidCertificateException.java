/*
 * Adds no state to CommandException; its three constructors forward unchanged to the superclass:
 * empty, wrapping a LocalizableException, or with message, message key and parameters.
 */
package com.rsa.command.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class InvalidCertificateException extends CommandException
{
	private static final long serialVersionUID = -1959559030078648939L;
	
	public InvalidCertificateException() {}
	public InvalidCertificateException(LocalizableException exc)
	{
		super(exc);
	}

    public InvalidCertificateException(String msg, String msgKey, Object ... params)
    {
        super (msg, msgKey, params);
    }

}
