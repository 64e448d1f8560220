/*
 * Checked base type for definition errors; each constructor hands its message and cause unchanged
 * to Exception.
 */
package com.rsa.ims.security.crypto.config;

public class DefException extends Exception {
	private static final long serialVersionUID = -2348294812915305645L;

	public DefException() {
		super();
	}

	public DefException(String msg) {
		super(msg);
	}

	public DefException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DefException(Throwable cause) {
		super(cause);
	}

}
