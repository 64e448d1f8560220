package com.rsa.ims.authn;

import com.rsa.common.SystemException;

/**
 * Exception that wraps all other exceptions in the case when it is believed that a user cannot be authenticated due to
 * some problem communicating with a directory or due to a misconfiguration. A single exception type that captures all
 * of these other exceptions simplifies error handling.
 */
public class DirectoryServerCommunicationException
    extends SystemException
{
    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = -6508549648948027146L;



    /**
     * Default constructor
     */
    public DirectoryServerCommunicationException()
    {
        // Every constructor just delegates to SystemException, so this remains an unchecked system
        // failure.
        super();
    }



    /**
     * Standard constructor for error message.
     * 
     * @param message
     *        Error message.
     */
    public DirectoryServerCommunicationException(String message)
    {
        super(message);
    }



    /**
     * Standard constructor for wrapping another exception.
     * 
     * @param ex
     *        The root cause of the exception.
     */
    public DirectoryServerCommunicationException(Throwable ex)
    {
        super(ex);
    }



    /**
     * Standard constructor.
     * 
     * @param message
     *        Error message that describes the exception.
     * @param ex
     *        The root cause Throwable.
     */
    public DirectoryServerCommunicationException(String message, Throwable ex)
    {
        super(message, ex);
    }
}
