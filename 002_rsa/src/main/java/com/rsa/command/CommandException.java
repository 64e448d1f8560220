package com.rsa.command;

import com.rsa.common.LocalizableException;

/**
 * Base class for Command exceptions thrown to user
 * 
 */
public abstract class CommandException extends LocalizableException
{		
	private static final long serialVersionUID = 694080865316124894L;
	
	/**
	 * Protected no-argument form kept for serialization; subclasses need one to be deserialized.
	 */
	protected CommandException()
	{
		// for serialization
	}
	
	protected CommandException(String message, String key, Object[] params)
	{
		super(message, key, params);
	}
	
	/**
	 * Wraps another localizable exception, so its message key and parameters travel with this one.
	 */
	protected CommandException(LocalizableException cause)
	{
		super(cause);
	}
}
