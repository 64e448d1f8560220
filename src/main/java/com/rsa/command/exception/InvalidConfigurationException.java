package com.rsa.command.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Invalid configuration exception.
 */
public class InvalidConfigurationException extends CommandException {

	/**
	 * This value is the same as the one in IterativeSearchException; only class identity tells the
	 * two apart during serialization.
	 */
	private static final long serialVersionUID = -2217755413710376456L;

	/**
	 * Creates new instance of {@link InvalidConfigurationException}. Initializes super class with generic message.
	 */
	public InvalidConfigurationException() {
		super();
	}

	/**
	 * Creates new instance of {@link InvalidConfigurationException}. Initializes super class with localized message.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters for message template
	 */
	public InvalidConfigurationException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance of {@link InvalidConfigurationException}. Initializes super class with localized message.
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
	public InvalidConfigurationException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

	/**
	 * Any LocalizableException is accepted here, not only a configuration-specific one.
	 */
	public InvalidConfigurationException( LocalizableException le ) {
		super( le );
	}
}
