package com.rsa.authmgr.internal.token.aes.exceptions;

/**
 * Raised when a token record's data fails its integrity check.
 */
public class RSADataCorruptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public RSADataCorruptionException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying failure stays available through getCause().
     */
    public RSADataCorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
