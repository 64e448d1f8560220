package com.rsa.command.exception;

import com.rsa.command.CommandException;

/**
 * Data not found exception. Occurs when target data was not found locally in cache or in main data store.
 */
public class DataNotFoundException extends CommandException {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 8502672895495563995L;

	/**
	 * Creates new instance of {@link DataNotFoundException}. Initializes super class with generic message.
	 */
	public DataNotFoundException() {
		super();
	}

	/**
	 * Creates new instance of {@link DataNotFoundException}. Initializes super class with localized message.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters for message template
	 */
	public DataNotFoundException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance of {@link DataNotFoundException}. Initializes super class with localized message. Also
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
	public DataNotFoundException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

	/**
	 * This constructor converts the common-layer exception into the command-layer type, delegating
	 * to the superclass.
	 */
	public DataNotFoundException( com.rsa.common.DataNotFoundException de ) {
		super( de );
	}

}
