/*
 * Unchecked exception for event notification failures whose four constructors only pass a message
 * and/or cause to RuntimeException, so callers need not declare it.
 */
package com.rsa.authmgr.internal.admin.common.rismgmt;

public class RISEventNotificationException extends RuntimeException {

	private static final long serialVersionUID = 8628098160199148002L;

	public RISEventNotificationException() {
	}

	public RISEventNotificationException(String message) {
		super(message);
	}

	public RISEventNotificationException(Throwable cause) {
		super(cause);
	}

	public RISEventNotificationException(String message, Throwable cause) {
		super(message, cause);
	}

}
