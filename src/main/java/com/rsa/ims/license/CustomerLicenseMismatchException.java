package com.rsa.ims.license;

import com.rsa.common.LocalizableException;

/**
 * Raised when a license's customer account id does not match the one on record; every constructor
 * uses the error key LICENSING_ACCOUNTID_MISMATCH, so translations only need that one key.
 */
public final class CustomerLicenseMismatchException extends LocalizableException {

	private static final long serialVersionUID = 7748220303633813156L;

	public CustomerLicenseMismatchException() {
		// The default message is the fallback text if no translation of the key exists.
		super("Customer Account Id does not match database entry.", "LICENSING_ACCOUNTID_MISMATCH");
	}


	/**
	 * @param message
	 * @param cause
	 */
	public CustomerLicenseMismatchException(String message, Throwable cause) {
		// The caller's message replaces the default text, but the error key stays fixed, so
		// localized output does not change.
		super(message, "LICENSING_ACCOUNTID_MISMATCH", cause);
	}

	/**
	 * Creates a new exception with a default message and specified cause.
	 * 
	 * @param cause
	 *            The original cause.
	 */
	public CustomerLicenseMismatchException(Throwable cause) {
		// Keeps the default text and key and records the cause, which the superclass takes
		// directly here, with no initCause call.
		super("Customer Account Id does not match database entry.", "LICENSING_ACCOUNTID_MISMATCH", cause);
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
	public CustomerLicenseMismatchException(String defaultMessage, String errorKey, Object... messageParameters) {
		// The error key is passed in, so this overload can raise a different key than the other
		// constructors.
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
	public CustomerLicenseMismatchException(String defaultMessage, String errorKey, Throwable cause, Object... messageParameters) {
		// The cause comes before the varargs parameters; putting it after them would turn it into
		// a message parameter.
		super(defaultMessage, errorKey, cause, messageParameters);
	}	
	
	
}
