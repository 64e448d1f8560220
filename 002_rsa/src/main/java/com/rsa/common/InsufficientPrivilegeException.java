package com.rsa.common;

/**
 * Thrown when the caller lacks privilege for an operation; it carries a message key for
 * localization.
 */
public class InsufficientPrivilegeException extends LocalizableException {

	private static final long serialVersionUID = 3343225356914978943L;

	/**
	 * Constructor with specified message and the INSUFFICIENT_PRIVILEGE message key
	 *
	 * @param message human readable error message
	 */
	public InsufficientPrivilegeException( String message) {
		super( message, "INSUFFICIENT_PRIVILEGE");
	}

	/**
	 * The caller supplies its own message key here in place of the default.
	 */
	public InsufficientPrivilegeException( String message, String messagekey) {
		super( message, messagekey);
	}

	public InsufficientPrivilegeException( String message, String messagekey, Object[] parms) {
		super( message, messagekey, parms);
	}
}
