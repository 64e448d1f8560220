/*
 * Localizable system-level license exception built from a message, a message key and format
 * parameters, with an optional cause.
 */
package com.rsa.license;

import com.rsa.common.LocalizableSystemException;

public class LicenseException extends LocalizableSystemException {

    private static final long serialVersionUID = -7913715798006544593L;

    public LicenseException(String msg, String msgKey, Object... params) {
        super(msg, msgKey, params);
    }

    public LicenseException(String msg, String msgKey, Throwable cause,
            Object... params) {
        super(msg, msgKey, cause, params);
    }

}
