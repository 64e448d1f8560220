/*
 * Checked exception that signals a failed secure package operation; its four constructors pass an
 * optional message and cause straight to Exception.
 */
package com.rsa.ims.util.packaging;

/**
 * Thrown if a secure package operation fails.
 * 
 */
public class SecurePackageException extends Exception {

	public SecurePackageException() {
		super();
	}

	public SecurePackageException(String message) {
		super(message);
	}

	public SecurePackageException(String message, Throwable cause) {
		super(message, cause);
	}

	public SecurePackageException(Throwable cause) {
		super(cause);
	}
	
}
