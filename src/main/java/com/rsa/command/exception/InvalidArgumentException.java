package com.rsa.command.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Exception related to invalid arguments passed at the time of command execution.
 */
public class InvalidArgumentException extends CommandException {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 * ValidationException and CyclicGroupDependencyException extend this class.
	 */
	private static final long serialVersionUID = 4669065415385573821L;

	/**
	 * Creates new instance of {@link InvalidArgumentException}. Initializes super class with generic message.
	 */
	public InvalidArgumentException() {
		super();
	}

	/**
	 * Wraps rsa common {@link LocalizableException}
	 * 
	 * @param exc
	 *            wrapped exception
	 */
	public InvalidArgumentException( LocalizableException exc ) {
		super( exc );
	}

	/**
	 * Creates new instance of {@link InvalidArgumentException}. Initializes super class with localized message.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters for message template
	 */
	public InvalidArgumentException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance of {@link InvalidArgumentException}. Initializes super class with localized message. Also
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
	public InvalidArgumentException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

}
