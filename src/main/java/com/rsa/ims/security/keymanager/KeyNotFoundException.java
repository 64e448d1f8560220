package com.rsa.ims.security.keymanager;

/**
 *
 * Exception thrown when a search for a key by name or GUID produces no
 * results.
 *
 */
public class KeyNotFoundException extends KeyManagementException {

    /**
     * Changing this value breaks the deserialization of instances that were serialized earlier.
     */
    private static final long serialVersionUID = -7530441460073256708L;

    /**
     * Null unless it was set; the message alone does not carry the key name.
     */
    private String keyName = null;

    /**
     * Null when the lookup was by name only or when no version was set.
     */
    private String keyVersion = null;
    
    /**
     * Creates a new <code>KeyNotFoundException</code> with a detailed
     * message.
     * @param message  the detailed message for the exception.
     */
    public KeyNotFoundException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>KeyNotFoundException</code> with a detailed
     * message and root cause.
     * @param message  the detailed message for the exception.
     * @param rootCause the root cause for the exception.
     */
    public KeyNotFoundException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    /**
     * Sets the name of the key not found during a key retrieval operation.
     * @param name  the name of the key not found during a key retrieval
     *              operation.
     */
    public void setKeyName(String name) {
        this.keyName = name;
    }

    /**
     * Returns the name of the key not found during a key retrieval operation.
     * @return The name of the key not found during a key retrieval operation.
     */
    public String getKeyName() {
        return this.keyName;
    }

    /**
     * Sets the version of the key not found during a key retrieval operation.
     * @param version  the version of the key not found during a key retrieval 
     *                 operation.
     */
    public void setKeyVersion(String version) {
        this.keyVersion = version;
    }

    /**
     * Returns the version of the key not found during a key retrieval 
     * operation.
     * @return The version of the key not found during a key retrieval 
     *         operation.
     */
    public String getKeyVersion() {
        return this.keyVersion;
    }
}
