/*
 * Carries a message and message key, optionally with an array of message parameters, for localized
 * reporting of a failed iterative search; both constructors pass their arguments unchanged to
 * LocalizableException.
 */
package com.rsa.common;

/**
 * Thrown when an iterative search does not converge.
 */
public class IterativeSearchException extends LocalizableException {

	private static final long serialVersionUID = -4155165978139616967L;

	public IterativeSearchException(String message, String messagekey) {
		super(message, messagekey);
	}

	public IterativeSearchException(String message, String messagekey, Object[] parms) {
		super(message, messagekey, parms);
	}
}
