/*
 * Checked exception thrown by the crypto factory, carrying a message, a cause, both or neither.
 */
package com.rsa.ims.security.crypto;

public class CryptoException extends Exception {
	private static final long serialVersionUID = -3007451062254546471L;
	
	public CryptoException(String message) {
		super(message);
	}
	public CryptoException() {
		super();
	}
	public CryptoException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
