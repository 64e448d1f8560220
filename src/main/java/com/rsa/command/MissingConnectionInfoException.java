/*
 * Checked exception reporting that required connection information is missing; the no-argument and
 * cause-only constructors use one fixed default message, while the others pass the caller's
 * message through unchanged.
 */
package com.rsa.command;

/**
 * Signals that required connection information is missing.
 */
public class MissingConnectionInfoException extends Exception
{

    private static final long serialVersionUID = 20080717L;
    
    private static final String MISSING_CONNECTION_INFORMATION = "Missing connection information";

    public MissingConnectionInfoException()
    {
        super(MISSING_CONNECTION_INFORMATION);
    }

    /**
     * @param message
     */
    public MissingConnectionInfoException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public MissingConnectionInfoException(Throwable cause)
    {
        // Passing the default text explicitly keeps the fixed message here, instead of the cause's
        // own text that the cause-only Exception constructor would use.
        super(MISSING_CONNECTION_INFORMATION, cause);
    }

    /**
     * @param message
     * @param cause
     */
    public MissingConnectionInfoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
