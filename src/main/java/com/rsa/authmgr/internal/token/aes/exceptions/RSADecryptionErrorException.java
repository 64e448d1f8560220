package com.rsa.authmgr.internal.token.aes.exceptions;

/**
 * Raised when a token record cannot be decrypted.
 */
public class RSADecryptionErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public RSADecryptionErrorException(String message) {
        super(message);
    }

    public RSADecryptionErrorException(String message, Throwable cause) {
        // Keeps the cause so the underlying failure stays available through getCause().
        super(message, cause);
    }
}
