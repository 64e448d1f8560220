/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_IVException,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * An initialization vector that the cipher cannot use; see {@link JSAFE_Exception}.
 */
public class JSAFE_IVException extends JSAFE_Exception {

    private static final long serialVersionUID = 1L;

    public JSAFE_IVException(String message) {
        super(message);
    }

    public JSAFE_IVException(String message, Throwable cause) {
        super(message, cause);
    }
}
