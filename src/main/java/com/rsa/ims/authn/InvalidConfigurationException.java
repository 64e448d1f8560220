/*
 * System exception built with or without a message; it adds no fields or behaviour of its own.
 */
package com.rsa.ims.authn;

import com.rsa.common.SystemException;

public class InvalidConfigurationException extends SystemException {

    private static final long serialVersionUID = 6500202324911392122L;

    public InvalidConfigurationException() {
        super();
    }

    public InvalidConfigurationException(final String msg) {
        super(msg);
    }
}
