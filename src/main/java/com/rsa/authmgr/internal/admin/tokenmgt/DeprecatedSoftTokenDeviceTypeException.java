package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.LocalizableException;

/**
 * Raised when a token is configured for a deprecated soft token device type
 * that is no longer supported.
 */
public class DeprecatedSoftTokenDeviceTypeException extends LocalizableException {
	private static final long serialVersionUID = 3245569627717962035L;

	public DeprecatedSoftTokenDeviceTypeException(LocalizableException exception) {
		super(exception);
	}

	/**
	 * Constructor.
	 * 
	 * @param messageId
	 *            Localized message id
	 * @param defaultMessage
	 *            Default localized message to be used if a resource bundle for
	 *            the desired locale cannot be found.
	 * @param messageArguments
	 *            an array of parameters
	 */
	public DeprecatedSoftTokenDeviceTypeException(String messageId, String defaultMessage, Object... messageArguments) {
		super(messageId, defaultMessage, messageArguments);
	}

	/**
	 * Constructor.
	 * 
	 * @param messageId
	 *            Localized message id
	 * @param defaultMessage
	 *            Default localized message to be used if a resource bundle for
	 *            the desired locale cannot be found.
	 * @param cause
	 *            Exception that caused this one to be thrown
	 * @param messageArguments
	 *            an array of parameters
	 */
	public DeprecatedSoftTokenDeviceTypeException(String messageId, String defaultMessage, Throwable cause, Object... messageArguments) {
		super(messageId, defaultMessage, cause, messageArguments);
	}
}
