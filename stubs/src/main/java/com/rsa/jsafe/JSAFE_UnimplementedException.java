/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_UnimplementedException,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * An algorithm or key format that is not available; see {@link JSAFE_Exception}.
 */
public class JSAFE_UnimplementedException extends JSAFE_Exception {

    private static final long serialVersionUID = 1L;

    public JSAFE_UnimplementedException(String message) {
        super(message);
    }

    public JSAFE_UnimplementedException(String message, Throwable cause) {
        super(message, cause);
    }
}
