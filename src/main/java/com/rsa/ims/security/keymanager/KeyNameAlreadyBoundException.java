package com.rsa.ims.security.keymanager;

/**
 *
 * Exception thrown if a key name is already bound while trying to assign
 * a new key name.
 *         
 */
public class KeyNameAlreadyBoundException extends KeyManagementException {

    /**
     * Changing this value breaks the deserialization of instances that were serialized earlier.
     */
    private static final long serialVersionUID = -569970225705370053L;

    /**
     * Null unless setKeyName was called after the exception was constructed.
     */
    private String keyName = null;

    /**
     * Creates a new <code>KeyNameAlreadyBoundException</code> with a detailed
     * message.
     * @param message  the detailed message for the exception.
     */
    public KeyNameAlreadyBoundException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>KeyNameAlreadyBoundException</code> with a detailed
     * message and root cause.
     * @param message  the detailed message for the exception.
     * @param rootCause the root cause for the exception.
     */
    public KeyNameAlreadyBoundException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    /**
     * Sets the key name that is already bound.
     * @param name  the key name that is already bound.
     */
    public void setKeyName(String name) {
        this.keyName = name;
    }

    /**
     * Returns the key name that is already bound.
     * @return The key name that is already bound.
     */
    public String getKeyName() {
        return this.keyName;
    }

}
