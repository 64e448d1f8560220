package com.rsa.session;

import com.rsa.command.CommandException;

/**
 * Exception thrown when extra credentials were required but not supplied.
 * 
 * 
 */
public class NoCredentialsException extends CommandException {

	private static final long serialVersionUID = -8730707135889608268L;

	/**
	 * Default message and key for when required extra credentials were not supplied; the cause is
	 * not kept.
	 */
	public NoCredentialsException() {
		super("Required credentials missing.", "SESSION_CREDENTIALS_MISSING", null);
	}

	/**
	 * Constructs a new NoCredentialsException using the supplied English
	 * message text.
	 */
	public NoCredentialsException(String msg, String msgKey, Object... params) {
		super(msg, msgKey, params);
	}

	/**
	 * Constructs a new NoCredentialsException using the supplied English
	 * message text and the cause of this exception.
	 */
	public NoCredentialsException(String msg, String messageKey, Throwable cause, Object... params) {
		super(msg, messageKey, cause, params);
	}
	
}
