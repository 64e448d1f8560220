/*
 * Forwards to InvalidArgumentException without adding state; unlike its siblings it has no
 * no-argument constructor, and it takes parameters as varargs.
 */
package com.rsa.command.exception;

import com.rsa.common.LocalizableException;

public class NisISAlreadyExistsException extends InvalidArgumentException
{
	private static final long serialVersionUID = 20120115L;

	public NisISAlreadyExistsException(String msg, String msgKey, Object ... obj)
	{
		super(msg, msgKey, obj);
	}

    public NisISAlreadyExistsException(LocalizableException le)
    {
        super(le);
    }
   
}
