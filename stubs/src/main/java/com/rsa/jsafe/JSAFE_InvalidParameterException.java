/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_InvalidParameterException,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * An algorithm parameter that is missing or cannot be used; see {@link JSAFE_Exception}.
 */
public class JSAFE_InvalidParameterException extends JSAFE_Exception {

    private static final long serialVersionUID = 1L;

    public JSAFE_InvalidParameterException(String message) {
        super(message);
    }

    public JSAFE_InvalidParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
