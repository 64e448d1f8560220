package com.rsa.ims.security.keymanager;

/**
 *
 *         Abstract exception for generic and specialized exception handling 
 *         within the key manager package.         
 *         
 * 
 */
public abstract class KeyManagementException extends Exception {

    /**
     * Creates a new <code>KeyManagementException</code> with a detailed
     * message.
     * @param message  the detailed message for the exception.
     */
    KeyManagementException(String message) {
        // The constructor is package-private, so only exceptions declared in this package can
        // extend this class.
        super(message);
    }

    /**
     * Creates a new <code>KeyManagementException</code> with a detailed
     * message and root cause.
     * @param message  the detailed message for the exception.
     * @param rootCause the root cause for the exception.
     */
    KeyManagementException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

}
