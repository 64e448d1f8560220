package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * This exception is thrown when the customer ID for the license is different
 * than the "current" or previous customer ID for other licenses.
 */
public class CustomerLicenseMismatchException extends CommandException {
    private static final long serialVersionUID = 6112924877660824315L;

    /**
     * Default constructor.
     */
    public CustomerLicenseMismatchException() {
        super();
    }

    /**
     * Carries a message, a localization key and its substitution parameters.
     */
    public CustomerLicenseMismatchException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }

    public CustomerLicenseMismatchException(String msg, String messageKey,
            Throwable cause, Object... params) {
        super(msg, messageKey, cause, params);
    }

    /**
     * Package-private; used to re-raise the service-level mismatch exception as a command
     * exception.
     */
    CustomerLicenseMismatchException(LocalizableException e) {
        super(e);
    }
}
