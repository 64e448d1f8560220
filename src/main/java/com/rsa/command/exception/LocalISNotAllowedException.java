/*
 * Holds no state of its own; every constructor hands its arguments unchanged to
 * InvalidArgumentException, with parameters as an explicit Object array.
 */
package com.rsa.command.exception;

import com.rsa.common.LocalizableException;

public class LocalISNotAllowedException extends InvalidArgumentException
{
	private static final long serialVersionUID = -6963638523281008561L;

	public LocalISNotAllowedException()
	{
		super();
	}

	public LocalISNotAllowedException(String msg, String msgKey, Object[] params)
	{
		super(msg, msgKey, params);
	}

	public LocalISNotAllowedException(LocalizableException le)
	{
		super(le);
	}
}
