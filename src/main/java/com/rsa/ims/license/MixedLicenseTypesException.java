package com.rsa.ims.license;

import com.rsa.common.LocalizableException;

/**
 * Every constructor without an explicit key uses LICENSING_MIXED_LICENSES_PROHIBITED.
 */
public final class MixedLicenseTypesException extends LocalizableException {

	private static final long	serialVersionUID	= -9045561101993294271L;

	public MixedLicenseTypesException() {
		// Default message, no cause.
		super("Mixed License Types Not Allowed", "LICENSING_MIXED_LICENSES_PROHIBITED");
	}

	/**
	 * @param msg
	 * @param cause
	 */
	public MixedLicenseTypesException(String msg, Throwable cause) {
		// The key stays fixed whatever message is given; the cause is attached after construction.
		super(msg, "LICENSING_MIXED_LICENSES_PROHIBITED");
		this.initCause(cause);
	}

	/**
	 * Creates a new exception with a default message and specified cause.
	 * 
	 * @param cause
	 *            The original cause.
	 */
	public MixedLicenseTypesException(Throwable cause) {
		// Uses the default message and then attaches the cause; initCause throws
		// IllegalStateException if a cause is already set.
		super("Mixed License Types Not Allowed", "LICENSING_MIXED_LICENSES_PROHIBITED");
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
	public MixedLicenseTypesException(String defaultMessage, String errorKey, Object... messageParameters) {
		// The caller chooses the key, so the result may not be the mixed-types key.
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
	public MixedLicenseTypesException(String defaultMessage, String errorKey, Throwable cause,
	                                  Object... messageParameters) {
		// The cause is passed to the superclass here, so initCause is not called.
		super(defaultMessage, errorKey, cause, messageParameters);
	}

}
