package com.rsa.ucm.common;

import com.rsa.common.LocalizableException;

/**
 * Raised when the credential manager cannot process a user's request.
 */
public class ProcessingFailedException extends LocalizableException {

    private static final long serialVersionUID = 1L;

    /**
     * With this constructor, every trailing argument becomes a message parameter, including any
     * Throwable.
     */
    public ProcessingFailedException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }

    /**
     * The cause sits before the varargs so that a Throwable is kept as the cause and not taken as
     * a message parameter.
     */
    public ProcessingFailedException(String msg, String msgKey, Throwable cause, Object... params) {
        super(msg, msgKey, cause, params);
    }
}
