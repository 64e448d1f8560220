package com.rsa.tools.common.action.exception;

import com.rsa.tools.common.action.CLUExitCodes;

/**
 * A file argument names a file that is missing or cannot be used. Ends the utility with {@link CLUExitCodes#INVALID_FILE_OR_DIRECTORY_ERROR}.
 */
public class InvalidFileArgumentException extends ExitException {

    private static final long serialVersionUID = 1L;

    public InvalidFileArgumentException(String message) {
        this(message, null);
    }

    public InvalidFileArgumentException(String message, Throwable cause) {
        // Same exit code as InvalidDirectoryArgumentException; only the message tells the two
        // apart.
        super(message, cause, CLUExitCodes.INVALID_FILE_OR_DIRECTORY_ERROR);
    }
}
