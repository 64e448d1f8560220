/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_InvalidKeyException,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * Key data or a password that makes no usable key; see {@link JSAFE_Exception}.
 */
public class JSAFE_InvalidKeyException extends JSAFE_Exception {

    private static final long serialVersionUID = 1L;

    public JSAFE_InvalidKeyException(String message) {
        super(message);
    }

    public JSAFE_InvalidKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
