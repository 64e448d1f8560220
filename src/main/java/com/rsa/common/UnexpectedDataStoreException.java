package com.rsa.common;

/**
 * This class defines an exception for errors raised by data store specific code
 * paths that are not expected.
 * 
 */
public class UnexpectedDataStoreException extends SystemException {

    /**
     * Added Serial VersionUID.
     */
    private static final long serialVersionUID = 4089581410655338345L;

    /**
     * Constructor.
     */
    public UnexpectedDataStoreException() {
        super();
    }

    /**
     * Constructor.
     * @param message Exception message
     */
    public UnexpectedDataStoreException(final String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param cause Thrown cause
     */
    public UnexpectedDataStoreException(final Throwable cause) {
        // Sets the message from the cause, as RuntimeException does.
        super(cause);
    }

    /**
     * Constructor.
     * @param message Exception message
     * @param cause Thrown cause
     */
    public UnexpectedDataStoreException(final String message,
            final Throwable cause) {
        super(message, cause);
    }
}
