package com.rsa.security.keymanager;

/**
 * Exception returned when the wrong password was specified for a key.
 * 
 */

public final class KeyPasswordCheckException extends KeyManagementException {
    /**
     * Constructs a <code>KeyPasswordCheckException</code> with the specified detail message.
     * @param message
     */
    public KeyPasswordCheckException(String message) {
        super(message, "KEY_MANAGER_INVALID_PASSWORD");
    }

    /**
     * The _1 key receives the key name only; the password itself never goes into the exception.
     */
    public KeyPasswordCheckException(com.rsa.ims.security.keymanager.KeyPasswordCheckException e){
        super(e.getMessage(),
               "KEY_MANAGER_INVALID_PASSWORD_1",
               e.getKeyName());
        setKeyName(e.getKeyName());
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

    private static final long serialVersionUID = 20050222L;
}
