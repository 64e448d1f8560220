/*
 * Unchecked exception for fatal component failures, so callers need not declare it; each
 * constructor only passes message and cause to RuntimeException.
 */
package com.rsa.ims.components;

/**
 * Exception class for fatal failures of components.
 */
public class ComponentFailureException extends RuntimeException {

    private static final long serialVersionUID = -4979978391121533787L;

    public ComponentFailureException() {
        super();
    }

    public ComponentFailureException(String message) {
        super(message);
    }

    public ComponentFailureException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
