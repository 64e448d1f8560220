package com.rsa.common;

/**
 * This exception is to report connection errors when connecting to an external identity source
 *
 */
public final class ConnectionException extends LocalizableSystemException {

    private static final long serialVersionUID = 1L;

    /**
     * Construct a connection exception based upon a localization key and arguments.  This action
     * will result in the backend attempting to find a matching message associated with
     * the key and the locale.
     * param msgKey - the message key to use to find a localized message, must not be blank or null
     * param cause - The underline reason for the cause of the message.
     * param args - Any arguments to use to populate the localized message if found.
     */
    public ConnectionException(String msgKey, Throwable cause, Object... args)
    {
        // The description is fixed English text. The localized text comes from msgKey and args,
        // and the cause is kept.
        super("Error connecting to the identity source", msgKey, cause, args);
    }
    
    /**
     * Here the caller supplies the description, and no cause is attached.
     */
    public ConnectionException(String msg, String msgKey, Object... args)
    {
    	super(msg, msgKey, args);
    }
}
