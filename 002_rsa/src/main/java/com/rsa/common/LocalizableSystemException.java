package com.rsa.common;

/**
 * Base abstract localizable system exception.  This exception is localizable
 * because it has a message key and accompanying message parameters.
 * <p>
 * The top level handler of a <code>LocalizableSystemException</code> is
 * responsible for retrieving the localized version of the exception message.
 */
public abstract class LocalizableSystemException extends SystemException {

	/**
	 * Key and parameters are kept apart from the message so the top level handler can build the
	 * localized text.
	 */
	private static final long serialVersionUID = -8027187306479480252L;
	private String messagekey;
	private Object[] parameters;

	/**
	 * @return Returns the messagekey.
	 */
	public String getMessageKey() {
		return messagekey;
	}

	/**
	 * @param theMessageKey
	 *            The messagekey to set.
	 */
	public void setMessageKey( String theMessageKey) {
		messagekey = theMessageKey;
	}

	/**
	 * The stored array is returned as is; changes to it change the exception's parameters.
	 */
	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters( Object[] theParameters) {
		parameters = theParameters;
	}

	protected LocalizableSystemException() {
	}

	/**
	 * Creates a new instance of <code>LocalizableSystemException</code>.
	 * <p>
	 * This constructor allows non-English version of message to be created
	 * instead of the default English version as returned by
	 * <code>getMessage()</code>.
	 *
	 * @param message
	 *            Human readable error message
	 * @param messagekey
	 *            Resource bundle message key
	 * @param parameters
	 *            Message parameters, can be null
	 */
	protected LocalizableSystemException( String message, String messagekey, Object... parameters) {
		// Passing no varargs gives an empty array, while an explicit null is stored as null.
		super( message);
		this.messagekey = messagekey;
		this.parameters = parameters;
	}

	/**
	 * Converts a checked LocalizableException into this unchecked type. It copies the message, key
	 * and parameters and reuses the original stack trace, but does not set the original as the
	 * cause.
	 */
	protected LocalizableSystemException( LocalizableException e) {
		super( e.getMessage());
		messagekey = e.getMessageKey();
		parameters = e.getParameters();
		setStackTrace( e.getStackTrace());
	}

	/**
	 * Creates a new instance of <code>LocalizableSystemException</code>.
	 * <p>
	 * This constructor allows non-English version of message to be created
	 * instead of the default English version as returned by
	 * <code>getMessage()</code>.
	 *
	 * @param message
	 *            Human readable error message
	 * @param messagekey
	 *            Resource bundle message key
	 * @param t
	 *            Throwable exception to be wrapped in this exception
	 * @param parameters
	 *            Message parameters, can be null
	 */
	protected LocalizableSystemException( String message, String messagekey, Throwable t, Object... parameters) {
		super( message, t);
		this.messagekey = messagekey;
		this.parameters = parameters;
	}
}
