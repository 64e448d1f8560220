package com.rsa.tools.common;

import java.io.IOException;

/**
 * A command that a utility runs (such as sqlplus) cannot be found.
 */
public class CommandNotFoundException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * As an IOException it is caught wherever callers already handle I/O failures of a run.
     */
    public CommandNotFoundException(String message) {
        super(message);
    }

    public CommandNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
