package com.rsa.authmgr.internal.radius.local.operations;

import com.rsa.common.LocalizableException;

/**
 * Raised when the local RADIUS server is not in a state that allows the
 * requested operation.
 */
public class InvalidRadiusServerStateException extends LocalizableException {

    /**
     * Fixed id, so the serial form does not depend on a computed default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Passes the message, the key and any parameters through unchanged.
     */
    public InvalidRadiusServerStateException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }
}
