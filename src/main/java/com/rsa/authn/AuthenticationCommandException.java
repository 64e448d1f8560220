package com.rsa.authn;

import com.rsa.command.CommandException;

/**
 * Thrown when an agent attempts to access a command to which
 * they do not have access.
 */
public class AuthenticationCommandException extends CommandException {
	/*
	 * 	(non-Javadoc)
	 * @see	java.io.Serializable#serialVersionUID
	 */

	private static final long serialVersionUID = 3306568557454032163L;

	public AuthenticationCommandException() {
	}

	public AuthenticationCommandException(Exception e) {
		// The message is always "Access Denied" with code ACCESS_DENIED; the passed exception is
		// not kept as a cause.
		super("Access Denied", "ACCESS_DENIED", null);
	}

	public AuthenticationCommandException(String description) {
		// The description argument is ignored; the message stays the fixed access-denied text.
		super("Access Denied", "ACCESS_DENIED", null);
	}
}
