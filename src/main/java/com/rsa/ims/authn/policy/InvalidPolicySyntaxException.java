/*
 * Reports a malformed policy expression, using a default message key or one the caller gives.
 */
package com.rsa.ims.authn.policy;

public class InvalidPolicySyntaxException extends InvalidRuntimePolicyException
{
    private static final long serialVersionUID = -509727688291737895L;

    public InvalidPolicySyntaxException(String msg)
    {
        // Falls back to the key AUTHN_INVALID_POLICY_EXPR when only a message is supplied.
        super(msg, "AUTHN_INVALID_POLICY_EXPR");
    }

    public InvalidPolicySyntaxException(String msg, String msgKey)
    {
        super(msg, msgKey);
    }
}
