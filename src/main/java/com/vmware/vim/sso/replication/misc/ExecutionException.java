package com.vmware.vim.sso.replication.misc;

/**
 * Exception type indicating that something unexpected has happened.
 */
public final class ExecutionException extends RuntimeException {

    private static final long serialVersionUID = -6808605580571300612L;

    /**
     * Constructor for ExecutionException.
     * @param message the exception message
     * @param error the exception encapsulated by this one
     */
    public ExecutionException(String message, Exception error) {
        // The cause is stored before the assertion, so with assertions disabled a null error is
        // accepted silently.
        super(message, error);
        // Every ExecutionException is meant to wrap a real cause; take() always passes the stored
        // error.
        assert error != null;
    }
}
