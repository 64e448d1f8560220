package com.rsa.ucm.common;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;
import com.rsa.license.LicenseException;

/**
 * Command exception raised when the credential manager's feature is not licensed;
 * wraps the licence check's own exception.
 */
public class UCMLicenseException extends CommandException {

    private static final long serialVersionUID = 1L;

    public UCMLicenseException() {
        super();
    }

    public UCMLicenseException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }

    /**
     * A localizable exception is wrapped as given.
     */
    public UCMLicenseException(LocalizableException le) {
        super(le);
    }

    /** Carries the licence check's refusal, with its message key and parameters. */
    public UCMLicenseException(LicenseException le) {
        // The message, key and parameters are copied from the licence exception, and the exception
        // itself is kept as the cause so its stack trace survives.
        super(le.getMessage(), le.getMessageKey(), le, le.getParameters());
    }
}
