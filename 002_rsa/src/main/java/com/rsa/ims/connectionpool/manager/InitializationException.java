package com.rsa.ims.connectionpool.manager;

import com.rsa.common.LocalizableException;

/**
 * Thrown when initialization of a pool fails.
 */
public class InitializationException extends LocalizableException {
    /**
     * Serial version identifier. @see java.io.Serializable
     */
    private static final long serialVersionUID = -3790205003744059751L;

    /**
     * @param errorMessage
     *            Original configuration error message.
     * @param resourceKey
     *            Key into resource bundle.
     * @param arguments
     *            Arguments for localized exception message.
     */
    public InitializationException(String errorMessage, String resourceKey, Object[] arguments) {
        super(errorMessage, resourceKey, arguments);
    }
    
    /**
     * Specific constructor with just message.
     * 
     * @param errorMessage The error message.
     */
    public InitializationException(String errorMessage) {
        // No resource key or arguments are given, so only the plain message is available for this
        // exception.
        super(errorMessage, null, null);
    }

}
