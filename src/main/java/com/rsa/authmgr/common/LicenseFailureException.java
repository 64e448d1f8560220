package com.rsa.authmgr.common;

import com.rsa.common.SystemException;

/**
 * LicenseFailureException is thrown when the system tries to access a
 * portion of AM functionality that is not licensed.
 */
public class LicenseFailureException extends SystemException {

    private static final long serialVersionUID = -2021197947170392577L;

    /**
     * Constructor
     * @param msg    String Message
     */
    public LicenseFailureException(final String msg) {
        // The message is passed unchanged to SystemException.
        super(msg);
    }
}
