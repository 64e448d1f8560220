package com.rsa.command.exception;

import com.rsa.common.LocalizableSystemException;

/**
 * Unchecked exception for command job failures, carrying a message key and parameters so the error
 * can be shown to users in their own language.
 */
public class CommandJobSystemException extends LocalizableSystemException
{
    private static final long serialVersionUID = 7918279695212197241L;

    /**
     * Constructor for making a CommandJobSystemException.
     * @param msg A low-level debugging string describing the issue.
     * @param msgKey The message key of a message describing the error condition.
     * @param params Any parameters to be inserted into the message for the messageKey.
     */
    public CommandJobSystemException(String msg, String msgKey, Object... params)
    {
        super(msg, msgKey, params);
    }
}
