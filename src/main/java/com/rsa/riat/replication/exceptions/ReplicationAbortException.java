package com.rsa.riat.replication.exceptions;

/**
 * Thrown by a replicated action or a conflict resolver to abort the replicated transaction
 * without treating it as a failure: the transaction is rolled back and not kept for a retry.
 *
 */
public class ReplicationAbortException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Create new exception.
     */
    public ReplicationAbortException() {
        // No message or cause; the abort is signalled by the type alone.
        super();
    }

}
