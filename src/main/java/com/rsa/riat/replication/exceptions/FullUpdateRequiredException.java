package com.rsa.riat.replication.exceptions;

/**
 * Thrown to indicate that a full update is required.
 *
 */
public class FullUpdateRequiredException extends Exception {

    /**
     * This is a checked exception, unlike a plain runtime failure, so callers must declare or
     * handle it.
     */
    private static final long serialVersionUID = 6936978643778244531L;

    /**
     * Creates new exception with a given error message.
     *
     * @param msg exception message.
     */
    public FullUpdateRequiredException(final String msg) {
        super(msg);
    }

}
