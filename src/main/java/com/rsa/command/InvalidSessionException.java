package com.rsa.command;

/**
 * Signals that the session is invalid.
 */
public class InvalidSessionException extends CommandException
{
    private static final long serialVersionUID = 7427766114256452232L;

    /**
     * Constructs a new {@code InvalidSessionException} instance.
     */
    public InvalidSessionException()
    {
        super();
    }

    /**
     * Constructs a new {@code InvalidSessionException} with the specified detail message.
     */
    public InvalidSessionException(final String msg)
    {
        // This constructor sets the message key SESSION_INVALID; the no-argument one sets no
        // message or key.
        super(msg, "SESSION_INVALID");
    }

    /**
     * Constructs a new {@code InvalidSessionException} with the specified detail message.
     */
    public InvalidSessionException(final String msg, final String msgKey, final Object... params)
    {
        super(msg, msgKey, params);
    }

    /**
     * Constructs a new {@code InvalidSessionException} with the specified detail message and cause.
     */
    public InvalidSessionException(final String msg, final String messageKey, final Throwable cause, final Object... params)
    {
        super(msg, messageKey, cause, params);
    }
}
