package com.rsa.security.keymanager;

/**
 * Represents notFound exception situation.
 */
public final class KeyNotFoundException extends KeyManagementException {
	private static final long serialVersionUID = 20050222L;
	private String keyName;
	private String keyVersion;

	/**
	 * @param arg
	 */
	public KeyNotFoundException(final String arg) {
		// This constructor leaves keyName and keyVersion null.
		super(arg, "KEY_MANAGER_KEY_NOT_FOUND");
	}

	/**
	 * Wraps the key manager's exception.
	 *
	 * @param ex the original exception
	 */
	public KeyNotFoundException(
		    final com.rsa.ims.security.keymanager.KeyNotFoundException ex) {
		// Name and version fill the message arguments in that order; either may be null.
		super(ex.getMessage(), "KEY_MANAGER_KEY_NOT_FOUND_2",
		    new Object[]{ex.getKeyName(), ex.getKeyVersion()});
		this.setKeyName(ex.getKeyName());
		this.setKeyVersion(ex.getKeyVersion());
	}

    /**
     * Sets the key version for the exception.
     *
     * @param keyVersion key version.
     */
    private void setKeyVersion(final String keyVersion) {
		this.keyVersion = keyVersion;
	}

    /**
     * Returns the key version stored in the exception.
     *
     * @return key version.
     */
    public String getKeyVersion() {
		return this.keyVersion;
	}

    /**
     * Sets the key name for the exception.
     *
     * @param keyName key name.
     */
    private void setKeyName(final String keyName) {
		this.keyName = keyName;
	}

    /**
     * Returns the key name stored in the exception.
     *
     * @return key name.
     */
    public String getKeyName() {
		return this.keyName;
	}

}
