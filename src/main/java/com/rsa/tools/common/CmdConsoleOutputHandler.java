package com.rsa.tools.common;

/**
 * OutputHandler that writes to the console; exit ends the process.
 */
public class CmdConsoleOutputHandler implements OutputHandler {
    /**
     * The console output is the process's own stdout and stderr; nothing is buffered or captured
     * here.
     */
    @Override
    public void println(String line) {
        System.out.println(line);
    }

    @Override
    public void printf(String line, Object... args) {
        // printf adds no line end, so a format string needs its own %n to end the line.
        System.out.printf(line, args);
    }

    @Override
    public void printErr(String line, Object... args) {
        System.err.printf(line, args);
    }

    @Override
    public void exit(int exitCode) {
        // Ends the whole JVM with this code, so control never returns to the caller.
        System.exit(exitCode);
    }

    @Override
    public void printStackTrace(Throwable e) {
        e.printStackTrace(System.err);
    }
}
