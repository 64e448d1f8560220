package com.rsa.common;

/**
 * Exception to be thrown when an unexpected internal exception occurs in a data store.
 * 
 * 
 */
public class UnexpectedDataStoreException extends SystemException
{
    private static final long serialVersionUID = 4089581410655338345L;

    /**
     * Constructs an instance of <code>UnexpectedDataStoreException</code> with no error message
     */
    public UnexpectedDataStoreException()
    {
        // Leaves both message and cause unset; prefer a constructor that keeps the cause.
        super();
    }

    /**
     * Constructs an instance of <code>UnexpectedDataStoreException</code> with a string containing a detailed error
     * message
     * 
     * @param detailMessage
     *            error message describing the problem
     */
    public UnexpectedDataStoreException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Constructs an instance of <code>UnexpectedDataStoreException</code> with a throwable containing a detailed error
     * message
     * 
     * @param cause
     *            the cause of the data store exception
     */
    public UnexpectedDataStoreException(Throwable cause)
    {
        // Use this overload when wrapping a caught exception so its stack trace is kept.
        super(cause);
    }

    /**
     * Constructs an instance of <code>UnexpectedDataStoreException</code> with a string containing a detailed error
     * message and a throwable containing a detailed error message explaining the cause
     * 
     * @param detailMessage
     *            error message describing the problem
     * @param cause
     *            the cause of the data store exception
     */
    public UnexpectedDataStoreException(String detailMessage, Throwable cause)
    {
        super(detailMessage, cause);
    }
}
