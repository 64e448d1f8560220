package com.rsa.session;

import com.rsa.command.CommandException;

/**
 * Thrown when an ID to a session was supplied that does not correspond to a
 * valid session.
 * 
 * 
 */
public class InvalidSessionException extends CommandException {

	private static final long serialVersionUID = -3463864992982944302L;

	/**
	 * Default message and key for an id that maps to no valid session; the cause is not kept.
	 */
	public InvalidSessionException() {
		super("The supplied session ID did not map to a valid session.", "SESSION_INVALID", null);
	}

	/**
	 * Constructs a new InvalidSessionException using the supplied English
	 * message text.
	 */
	public InvalidSessionException(String msg, String msgKey, Object... params) {
		super(msg, msgKey, params);
	}

	/**
	 * Constructs a new InvalidSessionException using the supplied English
	 * message text and the cause of this exception.
	 */
	public InvalidSessionException(String msg, String messageKey, Throwable cause, Object... params) {
		super(msg, messageKey, cause, params);
	}
	
}
