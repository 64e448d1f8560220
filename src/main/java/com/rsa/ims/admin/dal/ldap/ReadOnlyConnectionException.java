package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.LocalizableSystemException;

/**
 * Reflect the fact an update operation is performed on an identity source that
 * is defined as read-only.
 */
public final class ReadOnlyConnectionException extends LocalizableSystemException
{
    private static final long serialVersionUID = -6296456645317760452L;

    /**
     * Constructor.
     *
     * @param id the id of the identity source
     * @param name the name of the identity source
     */
    public ReadOnlyConnectionException(String id, String name)
    {
        // The id and name become the message parameters, in that order.
        super("The specified identity source is defined as read-only",
              "IDENTITY_SOURCE_IS_READONLY",
              new Object[] {id, name});
    }
}
