package com.rsa.authmgr.internal.admin.acemigrate61.exception;

import com.rsa.common.LocalizableException;

/**
 * Raised when an ACE 6.1 migration step (pre-migration, data or log migration)
 * cannot be carried out.
 */
public class AceMigrationException extends LocalizableException {

    private static final long serialVersionUID = 1L;

    /**
     * msgKey and params go to LocalizableException to build the localized text; msg is the plain
     * message.
     */
    public AceMigrationException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }

    /**
     * Same as above, but also keeps the underlying failure as the cause.
     */
    public AceMigrationException(String msg, String msgKey, Throwable cause, Object... params) {
        super(msg, msgKey, cause, params);
    }
}
