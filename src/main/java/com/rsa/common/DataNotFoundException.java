package com.rsa.common;

/**
 * This exception will be thrown when an internal operation fails to locate the data it expected.
 * 
 *
 */
public class DataNotFoundException extends LocalizableException
{
	/**
	 * Default serial version uid
	 */
	private static final long serialVersionUID = -5730078035224901907L;

	/**
	 * Create new instance of DataNotFoundException with no cause
	 * @param description to use
	 * @param msgKey to use
	 */
	public DataNotFoundException(String description, String msgKey) {
		// A call with just two strings binds here, because Java prefers the non-varargs overload.
		super(description, msgKey);
	}
	
	/**
	 * Create new instance of DataNotFoundException with no cause
	 * @param description to use
	 * @param msgKey to use
	 * @param params the list of parameters describing the data which could not be found
	 */
	public DataNotFoundException(String description, String msgKey, Object... params) {
		super(description, msgKey, params);
	}
	
	/**
	 * Create new instance of DataNotFoundException with "cause" exception
	 * @param description to use
	 * @param msgKey to use
	 * @param params the list of parameters describing the data which could not be found
	 */
	public DataNotFoundException(String description, String msgKey, Throwable cause, Object... params) {
		// A Throwable given directly after msgKey selects this constructor and becomes the cause,
		// not a message parameter.
		super(description, msgKey, cause, params);
	}

}
