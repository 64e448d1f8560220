package com.rsa.command.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Exception thrown by Search Command with Iterate flag.
 */
public class IterativeSearchException extends CommandException {

	/**
	 * This value is the same as the one in InvalidConfigurationException; it has to stay unchanged
	 * to keep serialized instances readable.
	 */
	private static final long serialVersionUID = -2217755413710376456L;

	/**
	 * Creates new instance of {@link IterativeSearchException}. Initializes super class with generic message.
	 */
	public IterativeSearchException() {
		super();
	}

	/**
	 * Creates new instance of {@link IterativeSearchException}. Initializes super class with localized message.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters for message template
	 */
	public IterativeSearchException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance of {@link IterativeSearchException}. Initializes super class with localized message. Also
	 * initializes cause.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param messageKey
	 *            message key for localized version
	 * @param cause
	 *            the cause of this exception
	 * @param params
	 *            custom data to pass along with exception
	 */
	public IterativeSearchException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

	public IterativeSearchException( LocalizableException le ) {
		super( le );
	}
}
