/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_InputException,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * Input that the cipher cannot process; see {@link JSAFE_Exception}.
 */
public class JSAFE_InputException extends JSAFE_Exception {

    private static final long serialVersionUID = 1L;

    public JSAFE_InputException(String message) {
        super(message);
    }

    public JSAFE_InputException(String message, Throwable cause) {
        super(message, cause);
    }
}
