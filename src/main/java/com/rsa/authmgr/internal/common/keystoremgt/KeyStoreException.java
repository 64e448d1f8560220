package com.rsa.authmgr.internal.common.keystoremgt;

/**
 * Raised when a key store of the authentication manager cannot be read or written.
 */
public class KeyStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyStoreException(String message) {
        super(message);
    }

    /**
     * Same simple name as java.security.KeyStoreException; import this package's class explicitly.
     */
    public KeyStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
