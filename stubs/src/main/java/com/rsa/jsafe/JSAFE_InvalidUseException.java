/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_InvalidUseException,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * An object used out of order, such as before its initialization; see {@link JSAFE_Exception}.
 */
public class JSAFE_InvalidUseException extends JSAFE_Exception {

    private static final long serialVersionUID = 1L;

    public JSAFE_InvalidUseException(String message) {
        super(message);
    }

    public JSAFE_InvalidUseException(String message, Throwable cause) {
        super(message, cause);
    }
}
