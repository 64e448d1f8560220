package com.rsa.authmgr.internal.admin.exportimport;

import com.rsa.common.LocalizableException;

import org.apache.commons.lang.StringUtils;

public class EncryptionException extends LocalizableException
{
    private static final long serialVersionUID = -4414811647385564279L;

    /**
     * @param bundleName
     * @param messageKey
     * @param message passed as the only argument unless empty
     */
    public EncryptionException(final String bundleName, final String messageKey, final String message)
    {
        // An empty or null message gives the localized text no arguments, so the bundle entry must
        // not need a placeholder then; otherwise the message is the single argument.
        super(bundleName, messageKey, StringUtils.isEmpty(message)?new Object[]
        {}
        : new Object[]
        { message });
    }
}
