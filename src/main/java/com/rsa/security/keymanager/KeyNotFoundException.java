package com.rsa.security.keymanager;

/**
 * Exception returned when the specified key could not be found.
 * 
 */

public final class KeyNotFoundException extends KeyManagementException {
    /**
     * Constructs a <code>KeyNotFoundException</code> with the specified detail message.
     * @param message
     */
    public KeyNotFoundException(String message) {
      super(message, "KEY_MANAGER_KEY_NOT_FOUND");
    }
    
    /**
     * The _2 message key takes two parameters, name then version, in that order; either may be
     * null if the source left it unset.
     */
    public KeyNotFoundException(com.rsa.ims.security.keymanager.KeyNotFoundException e) {
        super(e.getMessage(),
              "KEY_MANAGER_KEY_NOT_FOUND_2",
              e.getKeyName(),
              e.getKeyVersion());
        setKeyName(e.getKeyName());
        setKeyVersion(e.getKeyVersion());
    }
    /** Sets the key name. */
    private void setKeyName(String keyName) {
        this.keyName = keyName;
    }
    /** Gets the key name. */
    public String getKeyName() {
        return keyName;
    }
    private String keyName;

    /** Sets the version id for the key. */
    private void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }
    /** Gets the key version id. */
    public String getKeyVersion() {
        return keyVersion;
    }
    private String keyVersion;

    private static final long serialVersionUID = 20050222L;
}
