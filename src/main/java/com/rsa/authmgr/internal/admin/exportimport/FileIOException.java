/*
 * Reports file read or write failures in export and import as a localizable exception.
 */
package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.common.LocalizableException;

import org.apache.commons.lang.StringUtils;

public class FileIOException extends LocalizableException {
    private static final long serialVersionUID = -5090486710075913882L;

    public FileIOException(final String bundleName, final String messageKey, final String message) {
        // A null or empty message gives no arguments; otherwise the message is the only argument.
        super(bundleName, messageKey, StringUtils.isEmpty(message) ? new Object[] {} : new Object[] { message });

    }
}
