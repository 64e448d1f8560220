package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;

/**
 * InvalidAttributeValueException is a localizable system exception with a list of
 * known messages unique to the data access layer.
 */
public final class InvalidAttributeValueException extends LocalizableSystemException
{
    /**
     * Changing this value makes instances that were serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = -1787866842833623285L;

    /**
     * Constructor, delegates directly to LocalizableSystemException.
     *
     * @param e the localizable exception
     */
    public InvalidAttributeValueException(LocalizableException e)
    {
        super(e);
    }

    /**
     * Constructor, delegates directly to LocalizableSystemException.
     *
     * @param msg the detail message
     * @param msgKey the message key for localization
     */
    public InvalidAttributeValueException(String msg, String msgKey)
    {
        // An empty parameter array keeps the message formatting from getting null parameters.
        super(msg, msgKey, new Object[] {});
    }

    /**
     * Constructor, delegates directly to LocalizableSystemException.
     *
     * @param msg the detail message
     * @param msgKey the message key for localization
     * @param param0 the message parameter
     */
    public InvalidAttributeValueException(String msg, String msgKey, Object param0)
    {
        // A single parameter goes into a one-element array, so an array argument here is not
        // spread into several parameters.
        super(msg, msgKey, new Object[] {param0});
    }

    /**
     * Constructor, delegates directly to LocalizableSystemException.
     *
     * @param msg the detail message
     * @param msgKey the message key for localization
     * @param params the params array
     */
    public InvalidAttributeValueException(String msg, String msgKey, Object... params)
    {
        // Arrays passed here are used as the parameter list as they are.
        super(msg, msgKey, params);
    }
}
