package com.rsa.ims.license;

import com.rsa.common.LocalizableException;

/**
 * Every constructor without an explicit key uses INVALID_LICENSE.
 */
public final class InvalidLicenseException extends LocalizableException {

	private static final long serialVersionUID = 7494999281557678388L;

	/**
	 * @param msg
	 * @param cause
	 */
	public InvalidLicenseException(String msg, Throwable cause) {
		// The cause is attached with initCause after construction; initCause throws
		// IllegalStateException if a cause is already set.
		super(msg, "INVALID_LICENSE");
		this.initCause(cause);
	}

	/**
	 * Creates a new exception with a default message and specified cause.
	 * 
	 * @param cause
	 *            The original cause.
	 */
	public InvalidLicenseException(Throwable cause) {
		// Default message with the INVALID_LICENSE key; the cause is attached afterwards, the same
		// way as above.
		super("Invalid License", "INVALID_LICENSE");
		this.initCause(cause);
	}

	/**
	 * Creates a localized exception with the given message text and message key.
	 * <p/>
	 * The message parameters are translated in the localized version of the message text; these parameters are
	 * represented with {0}, {1}, ..., etc. to associate the message parameter with the location in the sentence its
	 * actual translated value will appear.
	 * 
	 * @param defaultMessage
	 *            The default message text, which will be used if the translation of this message text with the given
	 *            message key succeeds.
	 * @param errorKey
	 *            The resource key for this message.
	 * @param messageParameters
	 *            The message parameters.
	 */
	public InvalidLicenseException(String defaultMessage, String errorKey, Object... messageParameters) {
		// The caller chooses the error key, so it need not be INVALID_LICENSE.
		super(defaultMessage, errorKey, messageParameters);
	}

	/**
	 * Creates a localized exception with the given message text, message key, and cause.
	 * <p/>
	 * The message parameters are translated in the localized version of the message text; these parameters are
	 * represented with {0}, {1}, ..., etc. to associate the message parameter with the location in the sentence its
	 * actual translated value will appear.
	 * 
	 * @param defaultMessage
	 *            The default message text, which will be used if the translation of this message text with the given
	 *            message key succeeds.
	 * @param errorKey
	 *            The resource key for this message.
	 * @param cause
	 *            The original cause.
	 * @param messageParameters
	 *            The message parameters.
	 */
	public InvalidLicenseException(String defaultMessage, String errorKey, Throwable cause, Object... messageParameters) {
		// The cause goes to the superclass directly, so initCause is not needed on this path.
		super(defaultMessage, errorKey, cause, messageParameters);
	}

}
