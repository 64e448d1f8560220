/*
 * Reports failures during export as a localizable system exception, either built from a resource
 * bundle name, message key and arguments with an optional cause, or wrapping an existing
 * localizable exception.
 */
package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;

public class ExportException extends LocalizableSystemException
{

    private static final long serialVersionUID = -5090486710075913882L;

    /**
     * @param bundleName
     * @param messageKey
     * @param args
     */
    public ExportException(final String bundleName, final String messageKey, final Object... args)
    {
        super(bundleName, messageKey, args);
    }

    /**
     * @param exception
     */
    public ExportException(LocalizableException exception)
    {
        // Both localizable exception kinds have their own overload, so either can be wrapped; the
        // argument's static type decides which constructor runs.
        super(exception);
    }

    /**
     * @param exception
     */
    public ExportException(LocalizableSystemException exception)
    {
        super(exception);
    }

    /**
     * @param bundleName
     * @param messageKey
     * @param cause
     * @param args
     */
    public ExportException(final String bundleName, final String messageKey, final Throwable cause,
            final Object... args)
    {
        super(bundleName, messageKey, cause, args);
    }

}
