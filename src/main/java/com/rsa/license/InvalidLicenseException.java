/*
 * Command-level exception wrapping the license service's InvalidLicenseException, with
 * constructors taking a message, a message key and parameters, and optionally a cause.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.common.LocalizableException;

/**
 * Command level exception used to wrap
 * {@link com.rsa.ims.license.InvalidLicenseException}
 */
public class InvalidLicenseException extends CommandException {

    private static final long serialVersionUID = 3296676881921742708L;

    public InvalidLicenseException() {
        super();
    }

    public InvalidLicenseException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }

    public InvalidLicenseException(String msg, String messageKey, Throwable cause,
            Object... params) {
        super(msg, messageKey, cause, params);
    }

    /**
     * Package-private, so only code in this package, such as InstallLicenseCommand's Executive,
     * can rewrap a service exception with it.
     */
    InvalidLicenseException(LocalizableException e) {
        super(e);
    }

}
