package com.rsa.command.exception;

import com.rsa.command.CommandException;

/**
 * Trust disabled exception.
 */
public class TrustDisabledException extends CommandException {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 2330489647513606609L;

	/**
	 * Creates new instance of {@link TrustDisabledException}. Initializes super class with generic message.
	 */
	public TrustDisabledException() {
		super();
	}

	/**
	 * Creates new instance of {@link TrustDisabledException}. Initializes super class with localized message.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters for message template
	 */
	public TrustDisabledException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance of {@link TrustDisabledException}. Initializes super class with localized message. Also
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
	public TrustDisabledException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

	/**
	 * This constructor converts the common-layer exception into the command-layer type, delegating
	 * to the superclass.
	 */
	public TrustDisabledException( com.rsa.common.TrustDisabledException de ) {
		super( de );
	}
}
