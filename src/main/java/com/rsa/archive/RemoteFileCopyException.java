package com.rsa.archive;

import com.rsa.command.CommandException;

/**
 * Thrown when copying a file to a remote location fails.
 */
public class RemoteFileCopyException extends CommandException {
    
    private static final long serialVersionUID = 6956415846423502646L;

    /**
     * Blank Constructor.
     */
    public RemoteFileCopyException() {
    }

    /**
     * Simple Constructor.
     * @param msg message
     * @param msgKey message key
     * @param params message parameters
     */
    public RemoteFileCopyException(final String msg, final String msgKey, final Object... params) {
        // Passes message, lookup key and format parameters straight to CommandException.
        super(msg, msgKey, params);
    }

    /**
     * Simple Constructor.
     * @param msg message
     * @param messageKey message key
     * @param cause cause
     * @param params message parameters
     */
    public RemoteFileCopyException(final String msg, final String messageKey, final Throwable cause, final Object... params) {
        // Keeps the underlying cause so the copy failure can be traced to its origin.
        super(msg, messageKey, cause, params);
    }

}
