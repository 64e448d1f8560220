/*
 * Exception for invalid login requests: the message-only and exception-wrapping constructors use
 * the key INSUFFICIENT_DATA with null parameters, and the wrapping form keeps only the message;
 * the other constructors pass key, cause and parameters straight to CommandException.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;

public class InvalidLoginCommandException extends CommandException {
	private static final long serialVersionUID = -3573822656165134724L;

	public InvalidLoginCommandException() {
		super();
	}
	
	public InvalidLoginCommandException(String message) {
		super(message, "INSUFFICIENT_DATA", null);
	}
	
	public InvalidLoginCommandException(Exception e) {
		super(e.getMessage(), "INSUFFICIENT_DATA", null);
	}

	public InvalidLoginCommandException(String msg, String msgKey, Object... params) {
		super(msg, msgKey, params);
	}

	public InvalidLoginCommandException(String msg, String messageKey, Throwable cause, Object... params) {
		super(msg, messageKey, cause, params);
	}
}
