package com.rsa.tools.common.action.exception;

import com.rsa.tools.common.action.CLUExitCodes;

/**
 * The Java runtime's cryptography is too weak for the stored secrets. Ends the utility with {@link CLUExitCodes#INSUFFICIENT_STRENGTH_JCE_INSTALLED}.
 */
public class InsufficientJavaCryptographyStrengthException extends ExitException {

    private static final long serialVersionUID = 1L;

    public InsufficientJavaCryptographyStrengthException(String message) {
        this(message, null);
    }

    public InsufficientJavaCryptographyStrengthException(String message, Throwable cause) {
        // Every constructor ends here, so the exit code is fixed and callers cannot choose
        // another.
        super(message, cause, CLUExitCodes.INSUFFICIENT_STRENGTH_JCE_INSTALLED);
    }
}
