package com.rsa.ims.authn;

/**
 * Signals an algorithm that authentication does not support; it adds nothing to
 * AuthenticationException.
 */
public class UnsupportedAlgorithmException extends AuthenticationException {

    private static final long serialVersionUID = -6349172445576292347L;
    /**
     * Default constructor
     */
    public UnsupportedAlgorithmException() {
        super();
    }

    /**
     * Constructor with a message
     * @param msg the exception message
     */
    public UnsupportedAlgorithmException(String msg) {
        super(msg);
    }
}
