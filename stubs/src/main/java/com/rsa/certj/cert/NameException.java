/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.NameException,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert;

/**
 * A distinguished name could not be built or parsed.
 */
public class NameException extends Exception {

    private static final long serialVersionUID = 1L;

    public NameException(String message) {
        super(message);
    }

    public NameException(String message, Throwable cause) {
        super(message, cause);
    }
}
