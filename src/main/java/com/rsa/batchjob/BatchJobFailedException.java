package com.rsa.batchjob;

import com.rsa.command.CommandException;

/**
 * <p>
 * This class represents an exception that will be thrown when a batch job
 * fails.
 * </p>
 * 
 */
public class BatchJobFailedException extends CommandException
{
	/*
	 * Automatically generated UID
	 */
    private static final long serialVersionUID = -6224025001083974175L;

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    public BatchJobFailedException()
    {
        super();
    }

    /**
     * <p>
     * Constructor with the exception message.
     * </p>
     * 
     * @param msg The exception message.
     * @param msgKey The exception message key
     * @param params The parameters to be set to the message
     */
    public BatchJobFailedException(String msg, String msgKey, Object... params)
    {
        super(msg, msgKey, params);
    }

    /**
     * <p>
     * Constructor with a detailed exception message.
     * </p>
     * 
     * @param msg The exception message.
     * @param messageKey The message key
     * @param cause The root cause of the exception.
     * @param params The parameters to be set to the message
     */
    public BatchJobFailedException(String msg, String messageKey, Throwable cause, Object... params)
    {
        super(msg, messageKey, cause, params);
    }

    /**
     * Constructs a new BatchJobFailedException from the IMS version.
     * 
     * @param be The original exception from ims
     */
    public BatchJobFailedException(com.rsa.ims.batchjob.BatchJobFailedException be)
    {
        // Passes the ims exception to the parent constructor so its details travel with this one.
        super(be);
    }

}
