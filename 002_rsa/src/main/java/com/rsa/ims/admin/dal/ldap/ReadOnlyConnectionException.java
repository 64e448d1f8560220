/*
 * Signals use of an identity source defined as read-only, with a fixed message and message id and
 * the source name and context URL as message variables.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.LocalizableSystemException;

public final class ReadOnlyConnectionException extends LocalizableSystemException
{
    private static final long serialVersionUID = -6296456645317760452L;

    public ReadOnlyConnectionException(String identitySourceName, String contextURL)
    {
        super("The specified identity source is defined as read-only", "IDENTITY_SOURCE_IS_READONLY", identitySourceName, contextURL);
    }
}
