package com.rsa.tools.common.action.exception;

import com.rsa.tools.common.action.CLUExitCodes;

/**
 * The Java runtime is not a supported version. Ends the utility with {@link CLUExitCodes#UNSUPPORTED_JDK_VERSION}.
 */
public class UnsupportedJdkVersionException extends ExitException {

    private static final long serialVersionUID = 1L;

    public UnsupportedJdkVersionException(String message) {
        this(message, null);
    }

    public UnsupportedJdkVersionException(String message, Throwable cause) {
        // All constructors end here, so the utility always exits with the unsupported-JDK code.
        super(message, cause, CLUExitCodes.UNSUPPORTED_JDK_VERSION);
    }
}
