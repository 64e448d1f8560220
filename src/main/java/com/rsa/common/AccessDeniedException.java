/*
 * Signals denied permission with a message and message key passed unchanged to
 * LocalizableException; it takes no message parameters.
 */
package com.rsa.common;

/**
 * Thrown when permission denied.
 */
public class AccessDeniedException extends LocalizableException {

	private static final long serialVersionUID = 7536429541743254999L;

	public AccessDeniedException(String message, String messagekey) {
		super(message, messagekey);
	}
}
