package com.rsa.security.keymanager;

/**
 * Represents a password check exception.
 */
public final class KeyPasswordCheckException extends KeyManagementException {
	private static final long serialVersionUID = 20050222L;

	private String keyName;

	/**
	 * @param arg
	 */
	public KeyPasswordCheckException(final String arg) {
		// Used with only a message, so getKeyName() returns null.
		super(arg, "KEY_MANAGER_INVALID_PASSWORD");
	}

	/**
	 * @param ex -
	 *            com.rsa.ims.security.keymanager.KeyPasswordCheckException
	 */
	public KeyPasswordCheckException(
		    final com.rsa.ims.security.keymanager.KeyPasswordCheckException ex) {
		// Copies the wrapped key name into both the message argument and the field.
		super(ex.getMessage(), "KEY_MANAGER_INVALID_PASSWORD_1",
		    new Object[]{ex.getKeyName()});
		this.setKeyName(ex.getKeyName());
	}

	/**
	 * Sets keyName for exception.
	 *
	 * @param keyName key name.
	 */
	private void setKeyName(final String keyName) {
		this.keyName = keyName;
	}

	/**
	 * Returns key name.
	 *
	 * @return key name.
	 */
	public String getKeyName() {
		return this.keyName;
	}

}
