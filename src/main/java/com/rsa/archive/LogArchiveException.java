package com.rsa.archive;

import com.rsa.command.CommandException;

/**
 * Thrown when a log archive policy or operation is invalid.
 */
public class LogArchiveException extends CommandException {

    private static final long serialVersionUID = -5829218957032870760L;

    /**
     * Blank Constructor.
     */
    public LogArchiveException() {
    }

    /**
     * Simple Constructor.
     * @param msg message
     * @param msgKey message key
     * @param params message parameters
     */
    public LogArchiveException(final String msg, final String msgKey, final Object... params) {
        // Passes the message, its lookup key and the optional format parameters unchanged to
        // CommandException, which owns their formatting.
        super(msg, msgKey, params);
    }

    /**
     * Simple Constructor.
     * @param msg message
     * @param messageKey message key
     * @param cause cause
     * @param params message parameters
     */
    public LogArchiveException(final String msg, final String messageKey, final Throwable cause, final Object... params) {
        // Same as the plain form but keeps the underlying cause so the original failure stays in
        // the chain.
        super(msg, messageKey, cause, params);
    }

}
