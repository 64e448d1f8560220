package com.rsa.ims.connectionpool.manager;

import com.rsa.common.LocalizableException;

/**
 * Reports a connection pool setup failure with an optional localizable message.
 */
public class InitializationException extends LocalizableException {
    private static final long serialVersionUID = -3790205003744059751L;

    /**
     * Constructor
     *
     * @param message   the message explaining this exception
     * @param key       the key for this message, used with a resource bundle
     * @param msgParams the parameters for this message, used with a resource bundle
     */
    public InitializationException(String message, String key, Object[] msgParams) {
        super(message, key, msgParams);
    }

    /**
     * Constructor
     *
     * @param message the message explaining this exception
     */
    public InitializationException(String message) {
        // No resource key or parameters, so only the literal message is available for display.
        super(message, null, null);
    }
}
