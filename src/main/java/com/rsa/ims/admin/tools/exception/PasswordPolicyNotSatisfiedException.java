package com.rsa.ims.admin.tools.exception;

/**
 * The new password does not satisfy the password policy; the message key and
 * parameters say which requirement fails.
 */
public class PasswordPolicyNotSatisfiedException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String messageKey;
    private final Object[] messageParams;

    public PasswordPolicyNotSatisfiedException(String messageKey, Object[] messageParams)
    {
        // The message key is also the exception message.
        super(messageKey);
        this.messageKey = messageKey;
        // The parameters are copied on the way in and on the way out, so callers cannot change
        // them, and null becomes an empty array.
        this.messageParams = messageParams == null ? new Object[0] : messageParams.clone();
    }

    public String getMessageKey()
    {
        return messageKey;
    }

    public Object[] getMessageParams()
    {
        return messageParams.clone();
    }
}
