package com.rsa.ims.smtp;

/**
 * Used when SMTPService encounters an error it cannot recover from. 
 */
public class SMTPException extends Exception {

	private static final long serialVersionUID = -123233238796270991L;

	public SMTPException(String message) {
		super(message);
	}
	
	/**
	 * Keeps the underlying cause so its stack trace is not lost.
	 */
	public SMTPException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
