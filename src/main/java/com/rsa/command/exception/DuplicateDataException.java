package com.rsa.command.exception;

import com.rsa.command.CommandException;

/**
 * Data duplication exception. Occurs when attempt is made to add a data object that already exists in the data store.
 */
public class DuplicateDataException extends CommandException {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 4529882340891930368L;

	/**
	 * Creates new instance of {@link DuplicateDataException}. Initializes super class with generic message.
	 */
	public DuplicateDataException() {
		super();
	}

	/**
	 * Creates new instance of {@link DuplicateDataException}. Initializes super class with localized message.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters for message template
	 */
	public DuplicateDataException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance of {@link DuplicateDataException}. Initializes super class with localized message. Also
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
	public DuplicateDataException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

	/**
	 * This constructor converts the common-layer exception into the command-layer type, delegating
	 * to the superclass.
	 */
	public DuplicateDataException( com.rsa.common.DuplicateDataException de ) {
		super( de );
	}
}
