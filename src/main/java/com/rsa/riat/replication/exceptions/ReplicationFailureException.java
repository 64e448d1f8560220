package com.rsa.riat.replication.exceptions;

/**
 * Thrown when a replicated action cannot be applied on this replica. The transaction it belongs to
 * is rolled back and the conflict handed to the conflict resolvers, or kept as a failed
 * transaction.
 *
 */
public class ReplicationFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Create new exception.
     *
     * @param message exception message.
     */
    public ReplicationFailureException(final String message) {
        super(message);
    }

    /**
     * Create new exception.
     *
     * @param cause the underlying failure.
     */
    public ReplicationFailureException(final Throwable cause) {
        // With only a cause, the message is the cause's toString(), or null when the cause is
        // null.
        super(cause);
    }

    /**
     * Create new exception.
     *
     * @param message exception message.
     * @param cause the underlying failure.
     */
    public ReplicationFailureException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
