/*
 * Signals an invalid attribute value as a localizable exception. Each constructor passes either a
 * wrapped localizable cause, or a reason, a message id and optional message variables, unchanged
 * to LocalizableSystemException.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;

public final class InvalidAttributeValueException extends LocalizableSystemException
{

    /**
     * Serial ID.
     */
    private static final long serialVersionUID = -1787866842833623285L;

    public InvalidAttributeValueException(LocalizableException pCause)
    {
        super(pCause);
    }

    public InvalidAttributeValueException(String pReason, String pMessageId)
    {
        super(pReason, pMessageId);
    }

    public InvalidAttributeValueException(String pReason, String pMessageId, Object pVariable1)
    {
        super(pReason, pMessageId, pVariable1);
    }

    /**
     * With exactly one variable, Java picks the single-Object constructor over this varargs one.
     */
    public InvalidAttributeValueException(String pReason, String pMessageId, Object... pVariables)
    {
        super(pReason, pMessageId, pVariables);
    }
}
