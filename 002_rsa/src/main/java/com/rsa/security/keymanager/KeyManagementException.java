package com.rsa.security.keymanager;

import com.rsa.command.CommandException;

/**
 * Represents base class all key manager related exceptions should be
 * subclassed from.
 */
public abstract class KeyManagementException extends CommandException {
	private static final long serialVersionUID = -2279805167773030528L;

	/**
	 * @hidden
	 */
	public KeyManagementException() {
	}

	/**
	 * @hidden
	 */
	KeyManagementException(final String arg, final String messageKey) {
		// Messages built this way carry no substitution arguments.
		super(arg, messageKey, null);
	}

	/**
	 * @hidden
	 */
	KeyManagementException(final String arg, final String messageKey, final Object[] arguments) {
		super(arg, messageKey, arguments);
	}
}
