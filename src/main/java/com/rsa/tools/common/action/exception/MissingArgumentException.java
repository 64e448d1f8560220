package com.rsa.tools.common.action.exception;

import com.rsa.tools.common.action.CLUExitCodes;

/**
 * A required argument is missing or empty. Ends the utility with {@link CLUExitCodes#REQUIRED_ARGUMENT_MISSING_ERROR}.
 */
public class MissingArgumentException extends ExitException {

    private static final long serialVersionUID = 1L;

    public MissingArgumentException(String message) {
        this(message, null);
    }

    public MissingArgumentException(String message, Throwable cause) {
        // The exit code is fixed here, and every constructor of this class routes through this
        // one.
        super(message, cause, CLUExitCodes.REQUIRED_ARGUMENT_MISSING_ERROR);
    }
}
