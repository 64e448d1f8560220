package com.rsa.ims.batchjob.sql;

/**
 * Represents a convenience Exception to be thrown during Serialization (from Object to 
 * Base64)
 */
public class SerializeError extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * 
     * @param original the causing Throwable
     */
    public SerializeError(Throwable original) {
        // The message is always the same, so the failure's details are carried only by the given
        // cause.
        super("Failed to serialize object", original);
    }

}
