package com.rsa.session;

import com.rsa.command.CommandException;

/**
 * Thrown when the supplied credential is invalid.
 * 
 * 
 */
public class InvalidCredentialException extends CommandException {

	private static final long serialVersionUID = -7290846762971208340L;

	/**
	 * Default message and key for invalid credentials; the cause is not kept.
	 */
	public InvalidCredentialException() {
		super("The credentials supplied were invalid.", "SESSION_CREDENTIAL_INVALID", null);
	}

	/**
	 * Constructs a new InvalidCredentialException using the supplied English
	 * message text.
	 */
	public InvalidCredentialException(String msg, String msgKey, Object... params) {
		super(msg, msgKey, params);
	}

	/**
	 * Constructs a new InvalidCredentialException using the supplied English
	 * message text and the cause of this exception.
	 */
	public InvalidCredentialException(String msg, String messageKey, Throwable cause, Object... params) {
		super(msg, messageKey, cause, params);
	}
	
}
