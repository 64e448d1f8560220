/*
 * Package-private DefException raised when a name is registered twice within one definition; the
 * XML loader rewraps it as DefUncompilableException.
 */
package com.rsa.ims.security.crypto.config;

class DefAlreadyExistsException extends DefException {

	private static final long serialVersionUID = 3636085501184387243L;

	DefAlreadyExistsException() {
	}

	/**
	 * @param s
	 */
	DefAlreadyExistsException(String s) {
		super(s);
	}

	/**
	 * @param s
	 * @param t
	 */
	DefAlreadyExistsException(String s, Throwable t) {
		super(s, t);
	}

	/**
	 * @param t
	 */
	DefAlreadyExistsException(Throwable t) {
		super(t);
	}
}
