package com.rsa.ims.util.packaging;

/**
 * Thrown if the software couldn't make the package it was writing.
 * 
 */
public class PackageExportException extends Exception {

	/**
	 * Carries no message and no cause.
	 */
	public PackageExportException() {
		super();
	}

	public PackageExportException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause of this export failure.
	 */
	public PackageExportException(String message, Throwable cause) {
		super(message, cause);
	}

	public PackageExportException(Throwable cause) {
		super(cause);
	}
	
}
