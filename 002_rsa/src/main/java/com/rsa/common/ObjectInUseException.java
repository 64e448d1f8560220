/*
 * Signals that an object is in use, with a message, a message key and no parameters, one parameter
 * or an array of them; each constructor passes its arguments unchanged to LocalizableException.
 */
package com.rsa.common;

/**
 * The object is currently in use.
 */
public class ObjectInUseException extends LocalizableException {

	private static final long serialVersionUID = -4680898385128178118L;

	public ObjectInUseException(String message, String messagekey) {
		super(message, messagekey);
	}

	public ObjectInUseException(String message, String messagekey, Object parm) {
		super(message, messagekey, parm);
	}

	public ObjectInUseException(String message, String messagekey, Object[] parms) {
		super(message, messagekey, parms);
	}
}
