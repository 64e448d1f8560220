package com.rsa.command.exception;

import com.rsa.command.CommandException;

/**
 * Subject privileges not sufficient to perform requested action.
 */
public class InsufficientPrivilegeException extends CommandException {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 2918462509255659490L;

	/**
	 * Creates new instance of {@link InsufficientPrivilegeException}. Initializes super class with generic message.
	 */
	public InsufficientPrivilegeException() {
		super();
	}

	/**
	 * Creates new instance of {@link InsufficientPrivilegeException}. Initializes super class with localized message.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters for message template
	 */
	public InsufficientPrivilegeException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance of {@link InsufficientPrivilegeException}. Initializes super class with localized message.
	 * Also initializes cause.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param messageKey
	 *            message key for localized version
	 * @param cause
	 *            the cause of this exception
	 * @param params
	 *            custom data to pass along with exception
	 */
	public InsufficientPrivilegeException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

	/**
	 * This constructor converts the common-layer exception into the command-layer type, delegating
	 * to the superclass.
	 */
	public InsufficientPrivilegeException( com.rsa.common.InsufficientPrivilegeException pe ) {
		super( pe );
	}
}
