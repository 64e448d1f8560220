package com.rsa.ims.authn.policy;

import com.rsa.common.LocalizableException;

/**
 * 
 * This class represents a localizable exception that is thrown in instances where policy validation fails.
 * For example,
 * - if the component ids in the policy expression do not match any of the authentication methods
 * - if the policy expression is invalid
 *
 */
public class InvalidRuntimePolicyException extends LocalizableException {
    private static final long serialVersionUID = -6644633982316527285L;

    /**
     * The parameters fill in the localized message, for example the name of the rejected method
     * chain.
     */
    public InvalidRuntimePolicyException(String exceptionMessage, String errorCode, Object[] parameters) {
        super(exceptionMessage, errorCode, parameters);
    }

    public InvalidRuntimePolicyException(String exceptionMessage, String errorCode) {
        // Carries no message parameters.
        super(exceptionMessage, errorCode, null);
    }
}
