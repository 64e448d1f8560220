package com.rsa.ims.authn;

/**
 * Checked exception for authentication failures; it carries only a message and no cause.
 */
public class AuthenticationException extends Exception {

	/**
	 * The serial version.
	 */
	private static final long serialVersionUID = 4772616571370595261L;

	/**
	 * Initializes a new instance of the AuthenticationException class.
	 */
	public AuthenticationException() {
		super();
	}
	
	/**
	 * Initializes a new instance of the AuthenticationException class.
	 * @param message The error message to include in the exception
	 */
	public AuthenticationException(java.lang.String message) {
		super(message);
	}
}
