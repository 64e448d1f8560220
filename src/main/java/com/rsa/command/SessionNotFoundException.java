package com.rsa.command;

/**
 * Thrown by SessionSubjectResolver when a request includes a session id that is not known.
 */
public class SessionNotFoundException extends CommandException {
	private static final long serialVersionUID = 673971091807513355L;

	public SessionNotFoundException() {
		// No message, code or cause is given; the exception type itself is the signal.
		super(null, null, null);
	}	
	
}
