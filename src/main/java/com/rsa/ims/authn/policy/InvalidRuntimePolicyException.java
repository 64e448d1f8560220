package com.rsa.ims.authn.policy;

import com.rsa.common.LocalizableException;

/**
 * Base exception for invalid runtime policies, carrying a message, a message key and optional
 * format arguments into LocalizableException.
 */
public class InvalidRuntimePolicyException extends LocalizableException
{
    private static final long serialVersionUID = -6644633982316527285L;

    public InvalidRuntimePolicyException(String msg, String msgKey, Object[] args)
    {
        super(msg, msgKey, args);
    }

    public InvalidRuntimePolicyException(String msg, String msgKey)
    {
        // Passes null for the argument array, so the message key is used without format arguments.
        super(msg, msgKey, null);
    }
}
