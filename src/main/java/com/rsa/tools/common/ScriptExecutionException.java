package com.rsa.tools.common;

/**
 * A script run by a utility (such as a SQL script run through sqlplus) failed.
 */
public class ScriptExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ScriptExecutionException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the original failure and its stack trace stay attached to the script
     * error.
     */
    public ScriptExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
