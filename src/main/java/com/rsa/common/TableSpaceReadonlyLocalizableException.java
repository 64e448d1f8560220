package com.rsa.common;

/**
 * This class is used by various processors that needs to indicate table is currently mounted as read-only
 * This is primarily for use in client facing console code
 *
 */
public class TableSpaceReadonlyLocalizableException extends LocalizableSystemException 
{
   

    /**
     * Added Serial Version UID
     */
    private static final long serialVersionUID = 7536429541743254999L;

    
    /**
     * Basic constructor for TableSpaceReadonlyLocalizableException.
     * 
     * @param msg The message associated with the exception.
     * @param msgKey The localization message key that describes the underlying exception.
     */
    public TableSpaceReadonlyLocalizableException(String msg,String msgKey) 
    {
        // msgKey is the localization key. msg is the plain description.
        super(msg,msgKey);
    }
}
