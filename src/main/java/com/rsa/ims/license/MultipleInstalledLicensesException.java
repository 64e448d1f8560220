package com.rsa.ims.license;

import com.rsa.common.LocalizableException;

/**
 * The product name is passed as message parameter {0}, so a translation can name the product.
 */
public final class MultipleInstalledLicensesException extends LocalizableException {

	private static final long	serialVersionUID	= -7811533746804173489L;

	public MultipleInstalledLicensesException(String product) {
		// The product becomes the only message parameter; the default text does not show it.
		super("A license is already installed for this product.", "LICENSING_PRODUCTLICENSE_INSTALLED", product);
	}

	/**
	 * @param msg
	 * @param cause
	 */
	public MultipleInstalledLicensesException(String product, String msg, Throwable cause) {
		// The caller's message is used but the key stays fixed, and product stays the message
		// parameter.
		super(msg, "LICENSING_PRODUCTLICENSE_INSTALLED", cause, product);
	}

	/**
	 * Creates a new exception with a default message and specified cause.
	 * 
	 * @param cause
	 *            The original cause.
	 */
	public MultipleInstalledLicensesException(String product, Throwable cause) {
		// Default text, with the cause placed before the product parameter.
		super("A license is already installed for this product.", "LICENSING_PRODUCTLICENSE_INSTALLED", cause,
		      product);
	}

	/**
	 * Creates a localized exception with the given message text and message key.
	 * <p/>
	 * The message parameters are translated in the localized version of the message text; these parameters are
	 * represented with {0}, {1}, ..., etc. to associate the message parameter with the location in the sentence its
	 * actual translated value will appear.
	 * 
	 * @param defaultMessage
	 *            The default message text, which will be used if the translation of 
     * this message text with the given  
	 *            message key succeeds.
	 * @param errorKey
	 *            The resource key for this message.
	 * @param messageParameters
	 *            The message parameters.
	 */
	public MultipleInstalledLicensesException(String defaultMessage, String errorKey, Object... messageParameters) {
		// Unlike the constructors above, this one takes no separate product argument; any
		// parameters come from the varargs.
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
	public MultipleInstalledLicensesException(String defaultMessage, String errorKey, Throwable cause,
	                                          Object... messageParameters) {
		// The cause comes before the varargs.
		super(defaultMessage, errorKey, cause, messageParameters);
	}

}
