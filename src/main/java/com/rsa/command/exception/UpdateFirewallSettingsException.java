package com.rsa.command.exception;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Signals an exception in updating the firewall settings.
 */
public class UpdateFirewallSettingsException extends CommandException {

	/**
	 * Changing this value breaks deserialization of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 223934082653423207L;

	/**
	 * Default constructor. Create an empty exception.
	 */
	public UpdateFirewallSettingsException() {
		super();
	}

	/**
	 * Wraps rsa common {@link LocalizableException}
	 * 
	 * @param exc
	 *            wrapped exception
	 */
	public UpdateFirewallSettingsException( LocalizableException exc ) {
		super( exc );
	}

	/**
	 * Creates new instance of {@link UpdateFirewallSettingsException}. Sets the message element of this exception with
	 * the localized message of all supplied parameters.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param msgKey
	 *            message key for localized version
	 * @param params
	 *            list of parameters for template
	 */
	public UpdateFirewallSettingsException( String msg, String msgKey, Object... params ) {
		super( msg, msgKey, params );
	}

	/**
	 * Creates new instance of {@link UpdateFirewallSettingsException}. Sets the message with the localized version
	 * specified by the supplied message key and list of parameters. Also sets the cause of this object to a supplied
	 * Throwable object.
	 * 
	 * @param msg
	 *            original non-localized message
	 * @param messageKey
	 *            message key for localized version
	 * @param cause
	 *            the cause of this exception
	 * @param params
	 *            custom data to assign to this exception
	 */
	public UpdateFirewallSettingsException( String msg, String messageKey, Throwable cause, Object... params ) {
		super( msg, messageKey, cause, params );
	}

}
