package com.rsa.tools.common;

/**
 * Where a command line utility writes its messages, and how it ends.
 */
public interface OutputHandler {

    /**
     * Writes a line to the standard output.
     */
    void println(String line);

    /**
     * Writes formatted text to the standard output.
     */
    void printf(String line, Object... args);

    /**
     * Writes formatted text to the error output.
     */
    void printErr(String line, Object... args);

    /**
     * Ends the utility with the given exit code.
     */
    void exit(int exitCode);

    /**
     * Writes the stack trace of an exception to the error output.
     */
    void printStackTrace(Throwable e);
}
