package com.rsa.archive;

import com.rsa.command.CommandException;

/**
 * Raised by the log archive policy classes when an entry fails validation; the message key and
 * parameters are passed through to CommandException.
 */
public class LogArchiveException extends CommandException
{

    private static final long serialVersionUID = -5829218957032870760L;

    /**
     * {@inheritDoc}
     *
     * @param message    the message
     * @param bundleName the bundle name
     * @param params     the params
     */
    protected LogArchiveException(final String message, final String bundleName,
        final Object[] params)
    {
        super(message, bundleName, params);
    }

    /**
     * Default Constructor.
     */
    public LogArchiveException()
    {
        super();
    }
}
