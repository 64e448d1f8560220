/*
 * Stand-in for the RSA Crypto-J (JSAFE) class com.rsa.jsafe.JSAFE_Exception,
 * which Maven Central does not serve.
 */
package com.rsa.jsafe;

/**
 * Base of the Crypto-J exceptions thrown by the stand-in classes of this package.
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
