package com.rsa.session;

import com.rsa.command.CommandException;

/**
 * An Credential is in use at the maximum count.
 * 
 * 
 */
public class CredentialAlreadyInUseException extends CommandException {

	private static final long serialVersionUID = 1312421084586249341L;

	/**
	 * Default message and key for when a user is already at the concurrent session limit; the
	 * cause is not kept.
	 */
	public CredentialAlreadyInUseException() {
		super("The specified user has exceeded the system limit for concurrent sessions.", "SESSION_CONCURRENT_LIMIT_EXCEEDED", null);
	}

	/**
	 * Constructs a new CredentialAlreadyInUseException using the supplied
	 * English message text.
	 */
	public CredentialAlreadyInUseException(String msg, String msgKey, Object... params) {
		// Lets callers supply their own English text and message key instead of the defaults.
		super(msg, msgKey, params);
	}

	/**
	 * Constructs a new CredentialAlreadyInUseException using the supplied
	 * English message text and the cause of this exception.
	 */
	public CredentialAlreadyInUseException(String msg, String messageKey, Throwable cause, Object... params) {
		super(msg, messageKey, cause, params);
	}
	
}
