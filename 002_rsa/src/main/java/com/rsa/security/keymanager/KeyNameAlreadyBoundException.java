package com.rsa.security.keymanager;

/**
 * Indicates nameAlreadyBound exception situation.
 */
public final class KeyNameAlreadyBoundException extends KeyManagementException {
	private static final long serialVersionUID = 20050222L;
	private String keyName;

	/**
	 * @param arg
	 */
	public KeyNameAlreadyBoundException(final String arg) {
		// Used when no wrapped exception is available; keyName stays null.
		super(arg, "KEY_MANAGER_NAME_ALREADY_BOUND");
	}

	/**
	 * @param ex -
	 *            com.rsa.ims.security.keymanager.KeyNameAlreadyBoundException
	 */
	public KeyNameAlreadyBoundException(final com.rsa.ims.security.keymanager.KeyNameAlreadyBoundException ex) {
		// The key name is passed both as a message argument and in the field, so callers can read
		// it without parsing the message.
		super(ex.getMessage(), "KEY_MANAGER_NAME_ALREADY_BOUND_1", new Object[]{ex.getKeyName()});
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
