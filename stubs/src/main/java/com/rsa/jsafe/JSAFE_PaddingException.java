/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_PaddingException,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * Padding that the cipher cannot apply or remove; see {@link JSAFE_Exception}.
 */
public class JSAFE_PaddingException extends JSAFE_Exception {

    private static final long serialVersionUID = 1L;

    public JSAFE_PaddingException(String message) {
        super(message);
    }

    public JSAFE_PaddingException(String message, Throwable cause) {
        super(message, cause);
    }
}
