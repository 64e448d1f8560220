/*
 * A checked exception that carries a process exit code. realMain prints its message with the usage
 * text and exits with that code; constructors given no code use 1.
 */
package com.rsa.tools.common;

import java.io.PrintStream;

public class CLUException extends Exception {
	private static final long serialVersionUID = 6546025234275162244L;
	
    private final int returnCode;
	
 	public CLUException(String message) {
        this(message, AbstractCLU.UNSPECIFIED_ERROR_RETCODE);
    }

    public CLUException(String message, int returnCode) {
        super(message);
        this.returnCode = returnCode;
    }

    public CLUException(Throwable cause) {
         this(cause, AbstractCLU.UNSPECIFIED_ERROR_RETCODE);
    }

    public CLUException(Throwable cause, int returnCode) {
        super(cause);
        this.returnCode = returnCode;
    }

    public CLUException(String message, Throwable cause) {
        this(message, cause, AbstractCLU.UNSPECIFIED_ERROR_RETCODE);
    }

    public CLUException(String message, Throwable cause, int returnCode) {
        super(message, cause);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public static void showCauses(Throwable throwable) {
        showCauses(throwable, System.err);
    }

    /**
     * Prints one "Caused by:" line for each link, starting with throwable itself and walking
     * getCause(); null prints nothing.
     */
    public static void showCauses(Throwable throwable, PrintStream err) {
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            err.println("Caused by: "+cause);
        }
    }
}
