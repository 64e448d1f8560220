/*
 * Stateless subtype of InvalidArgumentException whose constructors (empty, wrapping a
 * LocalizableException, or message, key and varargs parameters) each forward unchanged.
 */
package com.rsa.command.exception;

import com.rsa.common.LocalizableException;

public class PasswordPolicyViolationException extends InvalidArgumentException
{
	private static final long serialVersionUID = 4669065415385573821L;

	public PasswordPolicyViolationException() {}

	public PasswordPolicyViolationException(LocalizableException exc)
	{
		super(exc);
	}

    public PasswordPolicyViolationException(String msg, String msgKey, Object ... params)
    {
        super(msg, msgKey, params);
    }
}
