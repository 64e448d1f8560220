package com.rsa.riat.replication.exceptions;

/**
 * Thrown when the replication system itself fails: data it needs cannot be read or written, or a
 * replica or listener it is asked for is not registered. Unchecked, since callers cannot recover.
 *
 */
public class ReplicationSystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Create new exception.
     *
     * @param message exception message.
     */
    public ReplicationSystemException(final String message) {
        // Unchecked, so it reaches callers through methods whose throws clauses do not name it.
        super(message);
    }

    /**
     * Create new exception.
     *
     * @param cause the underlying failure.
     */
    public ReplicationSystemException(final Throwable cause) {
        // With only a cause, the message is the cause's toString().
        super(cause);
    }

    /**
     * Create new exception.
     *
     * @param message exception message.
     * @param cause the underlying failure.
     */
    public ReplicationSystemException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
