/*
 * Declares a checked-or-unchecked-as-inherited exception whose constructor hands a plain message,
 * a message key and its parameters to LocalizableException.
 */
package com.rsa.ims.ocadmin.management.exception;

import com.rsa.common.LocalizableException;

public class LastUserInRoleException extends LocalizableException
{
    private static final long serialVersionUID = 5590348860458504064L;

    public LastUserInRoleException(String msg, String messageKey, Object... params)
    {
        super(msg, messageKey, params);
    }
}
