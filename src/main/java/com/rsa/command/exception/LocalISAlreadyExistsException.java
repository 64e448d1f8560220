/*
 * Adds nothing to InvalidArgumentException; each constructor forwards as is, and the parameters
 * come as an explicit Object array rather than varargs.
 */
package com.rsa.command.exception;

import com.rsa.common.LocalizableException;

public class LocalISAlreadyExistsException extends InvalidArgumentException
{
	private static final long serialVersionUID = -1280240864830221432L;

	public LocalISAlreadyExistsException()
	{
		super();
	}

	public LocalISAlreadyExistsException(String msg, String msgKey, Object[] params)
	{
		super(msg, msgKey, params);
	}

	public LocalISAlreadyExistsException(LocalizableException le)
	{
		super(le);
	}
}
