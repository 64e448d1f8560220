package com.rsa.security.keymanager;

import com.rsa.command.CommandException;

/**
 * Base class for exceptions thrown when key management operations fail.
 * 
 */

public abstract class KeyManagementException extends CommandException {
    /**
     * Default constructor
     */
    public KeyManagementException() {
        super();
    }
    
    /**
     * Message and key constructor with no format parameters; kept package-private for use by the
     * subclasses here.
     */
    KeyManagementException(String message, String key){
        super(message, key, null);
    }

    /**
     * Constructs a <code>KeyManagementException</code> with the specified message
     * for display, message key, and any formatting parameters for the specified
     * message key.
     * @param msg
     * @param msgKey
     * @param params
     */
    public KeyManagementException(String msg, String msgKey, Object... params){
       // The varargs params fill placeholders in the message that the msgKey refers to.
       super(msg, msgKey, params);
    }

    /** Constructor. 
     * @param msg
     * @param msgKey
     * @param cause
     * @param params
     */
    public KeyManagementException(String msg, String msgKey, Throwable cause, Object... params){
       super(msg, msgKey, cause, params);
    }

    private static final long serialVersionUID = -2279805167773030528L;
}
