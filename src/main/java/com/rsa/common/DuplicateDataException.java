/*
 * Signals a duplicate-constraint failure with a readable message, a message key and up to three
 * fixed parameters or an array of them; each constructor hands its arguments unchanged to the
 * matching LocalizableException constructor.
 */
package com.rsa.common;

/**
 * Thrown when database operation fails on duplicate constraint.
 */
public class DuplicateDataException extends LocalizableException {

	private static final long serialVersionUID = -3533647131349903808L;

	public DuplicateDataException(String message, String messagekey) {
		super( message, messagekey);
	}

	public DuplicateDataException(String message, String messagekey, Object parm) {
		super(message, messagekey, parm);
	}

	public DuplicateDataException(String message, String messagekey, Object parm1, Object parm2) {
		super(message, messagekey, parm1, parm2);
	}

	public DuplicateDataException(String message, String messagekey, Object parm1, Object parm2, Object parm3) {
		super(message, messagekey, parm1, parm2, parm3);
	}

	/**
	 * Use this form when a message needs more than three parameters.
	 */
	public DuplicateDataException(String message, String messagekey, Object[] parms) {
		super(message, messagekey, parms);
	}
}
