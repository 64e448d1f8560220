/*
 * Checked exception for cryptographic failures; CryptoFactory throws it when a definition lookup
 * or provider construction fails, attaching the cause.
 */
package com.rsa.ims.security.crypto;

public class CryptoException extends Exception {

    private static final long serialVersionUID = -3007451062254546471L;

    public CryptoException(String msg) {
        super(msg);
    }

    public CryptoException() {
        super();
    }

    public CryptoException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
