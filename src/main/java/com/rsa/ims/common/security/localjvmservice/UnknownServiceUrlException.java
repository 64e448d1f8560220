package com.rsa.ims.common.security.localjvmservice;

/**
 * This exception is thrown when a method is called using an unknown service
 * URL.
 */
public class UnknownServiceUrlException extends Exception {

	private static final long serialVersionUID = -732985980585747904L;

	public UnknownServiceUrlException(String serviceUrl){
		// A null URL never gets here; locateService validates first.
		super("The specified URL " + serviceUrl + " was not a registered service URL");
	}
}
