/*
 * Stand-in for the maker's crypto library (JSAFE) class com.rsa.jsafe.JSAFE_Exception,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * Base of the crypto library exceptions thrown by the stand-in classes of this package.
 */
public class JSAFE_Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public JSAFE_Exception(String message) {
        super(message);
    }

    public JSAFE_Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
