package com.rsa.ims.admin.tools.exception;

/**
 * The new password could not be stored.
 */
public class PasswordUpdateException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public PasswordUpdateException(Throwable cause)
    {
        // The cause must not be null, because its localized message becomes this message.
        super(cause.getLocalizedMessage(), cause);
    }
}
