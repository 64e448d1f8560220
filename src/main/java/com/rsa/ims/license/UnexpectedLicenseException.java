package com.rsa.ims.license;

import com.rsa.common.SystemException;

/**
 * A SystemException subtype, so code catching SystemException also catches it.
 */
public class UnexpectedLicenseException extends SystemException {

	private static final long	serialVersionUID	= 2648701155416968585L;

	/**
	 * Creates a new exception with no message and no cause.
	 */
	public UnexpectedLicenseException() {
		// No message and no cause.
		super();
	}

	/**
	 * Creates a new exception with the given message and no cause.
	 * 
	 * @param message
	 *            The detail message for this exception.
	 */
	public UnexpectedLicenseException(String message) {
		super(message);
	}

	/**
	 * Creates a new exception with the given message and cause.
	 * 
	 * @param message
	 *            The detail message for this exception.
	 * @param cause
	 *            The original cause.
	 */
	public UnexpectedLicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new exception with a default message and specified cause.
	 * 
	 * @param cause
	 *            The original cause.
	 */
	public UnexpectedLicenseException(Throwable cause) {
		// Whatever message the superclass builds from the cause is used.
		super(cause);
	}

}
