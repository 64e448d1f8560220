/*
 * Checked exception that publishers throw when an event cannot be published, with optional message
 * and underlying cause.
 */
package com.rsa.ims.messaging.publisher;

public class PublicationException extends Exception {

	private static final long serialVersionUID = -4748934545049804523L;

	public PublicationException() {
		super();
	}

	public PublicationException(String message) {
		super(message);
	}

	public PublicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
