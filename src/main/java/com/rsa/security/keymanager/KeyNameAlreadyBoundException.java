package com.rsa.security.keymanager;

/**
 * Exception returned when the specified name is already bound.
 * 
 */

public final class KeyNameAlreadyBoundException extends KeyManagementException {
    /** Constructs a <code>KeyNameAlreadyBoundException</code> with the specified detail message.
     * @param message
     */
    public KeyNameAlreadyBoundException(String message) {
      // Used when no key name is known; the plain message key takes no parameters.
      super(message, "KEY_MANAGER_NAME_ALREADY_BOUND");
    }
    
    /**
     * The _1 message key takes the key name as its single parameter, which is also kept for
     * getKeyName.
     */
    public KeyNameAlreadyBoundException(com.rsa.ims.security.keymanager.KeyNameAlreadyBoundException e) {
        super(e.getMessage(),
              "KEY_MANAGER_NAME_ALREADY_BOUND_1",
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
