package com.rsa.tools.common.action.exception;

import com.rsa.tools.common.action.CLUExitCodes;

/**
 * Ends a command line utility with an exit code. A successful code (the
 * default) ends it quietly, as after help or version output; any other code
 * is reported with the message.
 */
public class ExitException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int exitCode;

    public ExitException() {
        // The default code ends the utility as a success, with no message or cause.
        this(CLUExitCodes.SUCCESSFUL_OPERATION);
    }

    public ExitException(CLUExitCodes exitCode) {
        this(null, null, exitCode);
    }

    public ExitException(String message, Throwable cause, CLUExitCodes exitCode) {
        super(message, cause);
        // The ordinal is the exit status, so reordering CLUExitCodes changes the codes the utility
        // returns.
        this.exitCode = exitCode.ordinal();
    }

    /**
     * @param exitCode the process exit code, the ordinal of a {@link CLUExitCodes}
     */
    public ExitException(String message, Throwable cause, int exitCode) {
        super(message, cause);
        // Taken as is, with no check that it matches a CLUExitCodes ordinal.
        this.exitCode = exitCode;
    }

    /**
     * @return the process exit code, the ordinal of a {@link CLUExitCodes}
     */
    public int getExitCode() {
        return exitCode;
    }
}
