package com.rsa.common;

/**
 * Update failed as resource has been modified since last retrieved.
 */
public class ConcurrentUpdateException extends LocalizableException {

	private static final long serialVersionUID = 1541946655809307744L;

	/**
	 * Both the English message and the resource key are stored; the key is what gets localized.
	 */
	public ConcurrentUpdateException(String message, String messagekey) {
		super(message, messagekey);
	}

	public ConcurrentUpdateException(String message, String messagekey, Object[] parms) {
		super(message, messagekey, parms);
	}
}
