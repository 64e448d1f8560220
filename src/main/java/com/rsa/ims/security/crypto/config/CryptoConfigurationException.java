/*
 * Signals a failure to read or build the crypto configuration as a CryptoException subtype. Each
 * constructor passes its message and optional cause straight to the superclass.
 */
package com.rsa.ims.security.crypto.config;

import com.rsa.ims.security.crypto.CryptoException;

public class CryptoConfigurationException extends CryptoException {

    private static final long serialVersionUID = -4684933824086676267L;

    public CryptoConfigurationException() {
        super();
    }

    public CryptoConfigurationException(final String msg) {
        super(msg);
    }

    public CryptoConfigurationException(final String msg, final Exception e) {
        super(msg, e);
    }
}
