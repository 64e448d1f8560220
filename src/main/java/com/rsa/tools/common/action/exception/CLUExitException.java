package com.rsa.tools.common.action.exception;

import com.rsa.tools.common.action.CLUExitCodes;

/**
 * Failure of an action of a command line utility, with the exit code it ends the utility with.
 */
public class CLUExitException extends ExitException {

    private static final long serialVersionUID = 1L;

    /**
     * The code is always given as an enum, and its ordinal becomes the exit code.
     */
    public CLUExitException(String message, Throwable cause, CLUExitCodes exitCode) {
        super(message, cause, exitCode);
    }
}
