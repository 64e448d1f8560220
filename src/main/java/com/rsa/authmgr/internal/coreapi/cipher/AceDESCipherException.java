package com.rsa.authmgr.internal.coreapi.cipher;

/**
 * Raised when DES encryption or decryption of agent data fails.
 */
public class AceDESCipherException extends Exception {

    private static final long serialVersionUID = 1L;

    public AceDESCipherException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so that the crypto library's own failure stays in the stack trace.
     */
    public AceDESCipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
