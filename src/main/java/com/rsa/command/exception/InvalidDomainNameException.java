/*
 * Adds nothing to CommandException; each constructor passes straight to it: empty, wrapping a
 * LocalizableException, or with a message, message key and parameters.
 */
package com.rsa.command.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

public class InvalidDomainNameException extends CommandException
{
	private static final long serialVersionUID = 1L;
	
	public InvalidDomainNameException() {}
	public InvalidDomainNameException(LocalizableException exc)
	{
		super(exc);
	}

    public InvalidDomainNameException(String msg, String msgKey, Object ... params)
    {
        super (msg, msgKey, params);
    }

}
