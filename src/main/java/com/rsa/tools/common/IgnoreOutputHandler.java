/*
 * Implements OutputHandler so that every call does nothing: lines, formatted output, error text,
 * stack traces and exit requests are all discarded.
 */
package com.rsa.tools.common;

public class IgnoreOutputHandler implements OutputHandler {
    @Override
    public void println(String line) {
        // no op
    }

    @Override
    public void printf(String line, Object... args) {
        // no-op
    }

    @Override
    public void printErr(String line, Object... args) {
        // no-op
    }

    @Override
    public void exit(int exitCode) {
        // no-op
    }

    @Override
    public void printStackTrace(Throwable e) {
        // no-op
    }
}
