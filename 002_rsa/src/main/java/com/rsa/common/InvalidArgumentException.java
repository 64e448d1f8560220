package com.rsa.common;

/**
 * Request with illegal value.
 */
public class InvalidArgumentException extends LocalizableException {

	private static final long serialVersionUID = 4887067406542455274L;

	/**
	 * Constructor taking over the details of another exception
	 *
	 * @param e
	 *            LocalizableException thrown in lower layer.
	 */
	public InvalidArgumentException( LocalizableException e) {
		// Copies the message, key and parameters of the lower-layer exception.
		super( e);
	}

	/**
	 * Constructor with specified message and message key
	 *
	 * @param message
	 *            human readable error message
	 *
	 * @param messagekey
	 *            resource bundle message key
	 */
	public InvalidArgumentException( String message, String messagekey) {
		super(message, messagekey);
	}

	/**
	 * A single value used in the localized message.
	 */
	public InvalidArgumentException( String message, String messagekey, Object parm) {
		super( message, messagekey, parm);
	}

	public InvalidArgumentException( String message, String messagekey, Object[] parms) {
		super( message, messagekey, parms);
	}
}
