package com.rsa.command.exception;

import com.rsa.common.LocalizableException;

/**
 * CyclicGroupDependencyException.
 */
public class CyclicGroupDependencyException extends InvalidArgumentException {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 * Callers that catch InvalidArgumentException also catch this exception.
	 */
	private static final long serialVersionUID = 3972379050169981183L;

	/**
	 * Default constructor.
	 */
	public CyclicGroupDependencyException() {
		super();
	}

	/**
	 * Wraps rsa common {@link LocalizableException}
	 * 
	 * @param exc
	 *            wrapped exception
	 */
	public CyclicGroupDependencyException( LocalizableException exc ) {
		super( exc );
	}

	/**
	 * Standard constructor. Returns localized message, depending on supplied key, and array of params.
	 * 
	 * @param msg
	 *            thrown message
	 * @param msgKey
	 *            message key
	 * @param params
	 *            array of input data for THROWABLE message
	 */
	public CyclicGroupDependencyException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

}
