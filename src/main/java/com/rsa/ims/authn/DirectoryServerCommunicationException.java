package com.rsa.ims.authn;

import com.rsa.common.SystemException;

/**
 * System-level failure used for errors talking to a directory server.
 */
public class DirectoryServerCommunicationException extends SystemException {

    /**
     * The unique serial id.
     */
    private static final long serialVersionUID = -6508549648948027146L;

    /**
     * Creates an {@code DirectoryServerCommunicationException} with no detail
     * message.
     */
    public DirectoryServerCommunicationException() {
    }

    /**
     * Constructs an {@code DirectoryServerCommunicationException} with the
     * specified detail message.
     * 
     * @param msg
     *            the detail message.
     */
    public DirectoryServerCommunicationException(String msg) {
        super(msg);
    }

    /**
     * Constructs an {@code DirectoryServerCommunicationException} with the
     * cause.
     * 
     * @param cause
     *            the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method).
     */
    public DirectoryServerCommunicationException(Throwable cause) {
        // With only a cause, any detail message comes from the superclass constructor.
        super(cause);
    }

    /**
     * Constructs an {@code DirectoryServerCommunicationException} with the
     * specified detail message and cause.
     * 
     * @param message
     *            the detail message.
     * @param cause
     *            the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method).
     */
    public DirectoryServerCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }

}
