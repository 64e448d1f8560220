/*
 * Checked exception signalling that a requested value was not found; its four constructors only
 * pass an optional message and cause on to Exception, with a fixed serialization id.
 */
package com.rsa.ims.common;

public class ValueNotFoundException
	extends Exception
{
	private static final long serialVersionUID = -6949831726325671926L;

	/**
	 *  Constructor
	 */
	public ValueNotFoundException() {
		super();
	}
    /**
     *  Constructor
     */
	public ValueNotFoundException(String message) {
		super(message);
	}
    /**
     *  Constructor
     */
	public ValueNotFoundException(Throwable cause) {
		super(cause);
	}
    /**
     *  Constructor
     */
	public ValueNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
