/*
 * DefException thrown while turning XML into definitions: a missing or unconvertible attribute, an
 * element whose class cannot be instantiated, or a duplicate child.
 */
package com.rsa.ims.security.crypto.config;

public class DefUncompilableException extends DefException {

	private static final long serialVersionUID = -3558509963611126364L;

	public DefUncompilableException() {
	}

	/**
	 * @param s
	 */
	public DefUncompilableException(String s) {
		super(s);
	}

	/**
	 * @param s
	 * @param t
	 */
	public DefUncompilableException(String s, Throwable t) {
		super(s, t);
	}

	/**
	 * @param t
	 */
	public DefUncompilableException(Throwable t) {
		super(t);
	}

}
