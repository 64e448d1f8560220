/*
 * A checked exception whose constructors pass an optional message and cause straight to Exception.
 */
package com.rsa.ims.security.keymanager.sys;

public class PermissionDeniedException extends Exception {

	static final long serialVersionUID = 2615214398024943290L;

	public PermissionDeniedException() {
		super();
	}
	
	public PermissionDeniedException(String msg) {
		super(msg);
	}
	
	public PermissionDeniedException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
