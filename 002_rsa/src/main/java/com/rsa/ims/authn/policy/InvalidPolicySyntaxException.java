/*
 * Policy-validation failure for an expression that does not parse. The one-argument constructor
 * defaults the error code to AUTHN_INVALID_POLICY_EXPR.
 */
package com.rsa.ims.authn.policy;

public class InvalidPolicySyntaxException extends InvalidRuntimePolicyException {
    private static final long serialVersionUID = -509727688291737895L;

    public InvalidPolicySyntaxException(String exceptionMessage) {
        super(exceptionMessage, "AUTHN_INVALID_POLICY_EXPR");
    }

    /**
     * Lets the caller pick a different code, as RuntimeAuthenticationPolicy does with
     * AUTHN_MULTIPLE_POLICIES_IN_EXPR when one expression holds several policies.
     */
    public InvalidPolicySyntaxException(String exceptionMessage, String errorCode) {
        super(exceptionMessage, errorCode);
    }
}
