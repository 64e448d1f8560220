package com.rsa.ims.security.keymanager;

/**
 *
 * Exception thrown when a key password check fails.
 *         
 */
public class KeyPasswordCheckException extends KeyManagementException {

    /**
     * Changing this value breaks the deserialization of instances that were serialized earlier.
     */
    private static final long serialVersionUID = 2834317968127428768L;

    /**
     * Null unless setKeyName was called after the exception was constructed.
     */
    private String keyName = null;

    /**
     * Creates a new <code>KeyPasswordCheckException</code> with a detailed
     * message.
     * @param message  the detailed message for the exception.
     */
    public KeyPasswordCheckException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>KeyPasswordCheckException</code> with a detailed
     * message and root cause.
     * @param message  the detailed message for the exception.
     * @param rootCause the root cause for the exception.
     */
    public KeyPasswordCheckException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    /**
     * Sets the name of the key whose password check failed.
     * @param name  the name of the key whose password check failed.
     */
    public void setKeyName(String name) {
        this.keyName = name;
    }

    /**
     * Returns the name of the key whose password check failed.
     * @return The name of the key whose password check failed.
     */
    public String getKeyName() {
        return this.keyName;
    }
    
}
