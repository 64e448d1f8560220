package com.rsa.riat.replication.internal.exceptions;

/**
 * The PersistenceFailureException will be thrown upon any unexpected failure during persistence write
 * operations.
 * 
 *
 */
public class PersistenceFailureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>PersistenceFailureException</code> with the specified message.
     * @param msg a <code>String</code> specifying the exception message.
     */
    public PersistenceFailureException(final String msg) {
        super(msg);
    }
  
    /**
     * Creates a new <code>PersistenceFailureException</code> with the specified message and cause.
     * @param msg a <code>String</code> specifying the exception message.
     * @param cause a <code>Throwable</code> specifying the cause of the exception.
     */
    public PersistenceFailureException(final String msg, final Throwable cause) {
        // The message stays as given; the cause's own message is not merged into it.
        super(msg, cause);
    }

    /**
     * Creates a new <code>PersistenceFailureException</code> with the specified cause.
     * @param cause a <code>Throwable</code> specifying the cause of the exception.
     */
    public PersistenceFailureException(final Throwable cause) {
        // With only a cause, the message becomes the cause's toString, or null when the cause is
        // null.
        super(cause);
    }

}
