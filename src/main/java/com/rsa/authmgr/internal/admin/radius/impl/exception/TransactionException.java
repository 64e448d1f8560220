package com.rsa.authmgr.internal.admin.radius.impl.exception;

/**
 * Carries a checked exception out of a transactional step, so that the
 * transaction rolls back; the caller unwraps it with getCause().
 */
public class TransactionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Message becomes cause.toString(), or null when cause is null.
     */
    public TransactionException(Throwable cause) {
        super(cause);
    }
}
