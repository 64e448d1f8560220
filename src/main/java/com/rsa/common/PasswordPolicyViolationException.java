package com.rsa.common;

/**
 * Thrown when a password does not satisfy the password policy.
 */
public class PasswordPolicyViolationException extends InvalidArgumentException
{
    private static final long serialVersionUID = 5307764518240112649L;

    /**
     * Callers pass the parameters as an explicit array rather than as varargs.
     */
    public PasswordPolicyViolationException( String msg, String msgKey, Object[] params )
    {
        super( msg, msgKey, params );
    }
}
