package com.rsa.ims.connectionpool.manager;

import com.rsa.common.SystemException;

/**
 * ConnectionManager error message.
 */
public class ConnectionManagerException extends SystemException {
    /**
     * Serial version.
     */
    private static final long serialVersionUID = -637182973590287041L;

    /**
     * Default message.
     */
    public ConnectionManagerException() {
    }

    /**
     * Message string.
     * @param s The message.
     */
    public ConnectionManagerException(String s) {
        // The message is handed to SystemException; this class adds no state of its own.
        super(s);
    }

    /**
     * Exception.
     * @param throwable The exception.
     */
    public ConnectionManagerException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Message string.
     * @param s The message.
     * @param throwable The exception.
     */
    public ConnectionManagerException(String s, Throwable throwable) {
        // Keeps both the message and the cause so callers can report context and the underlying
        // failure together.
        super(s, throwable);
    }
}
