package com.rsa.command.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Object In Use Exception. Indicates that singular update or deletion cannot happen on an object currently in use, such
 * as an assigned user account.
 * 
 */
public class ObjectInUseException extends CommandException {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 3627355840948646073L;

	/**
	 * Creates a new {@link ObjectInUseException}. Initializes super class with generic message.
	 */
	public ObjectInUseException() {
		super();
	}

	/**
	 * Creates a new {@link ObjectInUseException}. Initializes super class with a localized message.
	 * 
	 * @param msg
	 *            the original non-localized message
	 * @param msgKey
	 *            message key for the localized version
	 * @param params
	 *            supplied list of parameters for the message template
	 */
	public ObjectInUseException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates a new {@link ObjectInUseException}. Initializes super class with a localized message. Also initializes
	 * cause.
	 * 
	 * @param msg
	 *            the original non-localized message
	 * @param messageKey
	 *            message key for the localized version
	 * @param cause
	 *            the cause of this exception
	 * @param params
	 *            supplied list of parameters for the message template
	 */
	public ObjectInUseException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

	/**
	 * Create a new {@link ObjectInUseException} for the underlying LocalizableException.
	 * 
	 * @param exc
	 *            the wrapped exception
	 */
	public ObjectInUseException( LocalizableException exc ) {
		// Any LocalizableException is accepted here, not only one about an object in use.
		super( exc );
	}

}
