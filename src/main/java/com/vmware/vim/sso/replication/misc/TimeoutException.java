package com.vmware.vim.sso.replication.misc;

/**
 * Exception type indicating that no value was put into a future value within the time waited for
 * it.
 */
public final class TimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for TimeoutException.
     * @param message the exception message
     */
    public TimeoutException(String message) {
        // Unchecked, so waiting callers need not declare it. It shares its simple name with
        // java.util.concurrent.TimeoutException.
        super(message);
    }
}
