package com.rsa.tools.common.action.exception;

import com.rsa.tools.common.action.CLUExitCodes;

/**
 * A directory argument names a directory that is missing or cannot be used. Ends the utility with {@link CLUExitCodes#INVALID_FILE_OR_DIRECTORY_ERROR}.
 */
public class InvalidDirectoryArgumentException extends ExitException {

    private static final long serialVersionUID = 1L;

    public InvalidDirectoryArgumentException(String message) {
        this(message, null);
    }

    public InvalidDirectoryArgumentException(String message, Throwable cause) {
        // Shares its exit code with InvalidFileArgumentException, so the exit status alone cannot
        // tell a bad directory from a bad file.
        super(message, cause, CLUExitCodes.INVALID_FILE_OR_DIRECTORY_ERROR);
    }
}
