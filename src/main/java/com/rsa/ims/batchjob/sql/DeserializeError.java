package com.rsa.ims.batchjob.sql;

/**
 * Represents a convenience Exception to be thrown during Deserialization (from Base64 to 
 * Object)
 */
public class DeserializeError extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor 
     * 
     * @param original the causing Throwable
     */
    public DeserializeError(Throwable original) {
        // The message is always the same, so the failure's details are carried only by the given
        // cause.
        super("Failed to deserialize object", original);
    }

}
