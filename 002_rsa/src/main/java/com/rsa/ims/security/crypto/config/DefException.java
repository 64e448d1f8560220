/*
 * Checked base exception for definition building; loadDef wraps reflective field failures and
 * recursiveLoad wraps class-loading failures in it.
 */
package com.rsa.ims.security.crypto.config;

public class DefException extends Exception {
	
	private static final long serialVersionUID = -2348294812915305645L;

	public DefException() {
		super();
	}

	/**
	 * @param s
	 */
	public DefException(String s) {
		super(s);
	}

	/**
	 * @param s
	 * @param t
	 */
	public DefException(String s, Throwable t) {
		super(s, t);
	}

	/**
	 * @param t
	 */
	public DefException(Throwable t) {
		super(t);
	}
}
