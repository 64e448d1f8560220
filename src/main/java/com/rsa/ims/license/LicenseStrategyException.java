/*
 * A checked exception whose four constructors pass message and cause straight through to
 * Exception.
 */
package com.rsa.ims.license;

public final class LicenseStrategyException extends Exception {
	
	private static final long	serialVersionUID	= 8135705091132962581L;
	
	public LicenseStrategyException() {
		super();
	}
	
	public LicenseStrategyException(String msg) {
		super(msg);
	}
	
	public LicenseStrategyException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public LicenseStrategyException(Throwable cause) {
		super(cause);
	}
	
}
