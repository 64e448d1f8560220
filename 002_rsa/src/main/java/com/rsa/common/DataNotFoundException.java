/*
 * Signals missing data with a readable message, a message key and optional parameters; each
 * constructor passes its arguments unchanged to the matching LocalizableException constructor.
 */
package com.rsa.common;

/**
 * Item not found.
 */
public class DataNotFoundException extends LocalizableException {

	private static final long serialVersionUID = -5730078035224901907L;

	public DataNotFoundException(String message, String messagekey) {
		super(message, messagekey);
	}

	public DataNotFoundException(String message, String messagekey, Object parm) {
		super(message, messagekey, parm);
	}

	public DataNotFoundException(String message, String messagekey, Object parm1, Object parm2) {
		super(message, messagekey, parm1, parm2);
	}

	public DataNotFoundException(String message, String messagekey, Object parm1, Object parm2, Object parm3) {
		super(message, messagekey, parm1, parm2, parm3);
	}

	/**
	 * Array form, for messages that need more than three parameters.
	 */
	public DataNotFoundException(String message, String messagekey, Object[] parms) {
		super(message, messagekey, parms);
	}
}
