/*
 * Signals a policy expression whose authentication method cannot be resolved or chained; the
 * caller supplies the error code.
 */
package com.rsa.ims.authn.policy;

public class InvalidComponentIdException extends InvalidRuntimePolicyException {

    private static final long serialVersionUID = 1481357701933649313L;

    public InvalidComponentIdException(String exceptionMessage, String errorCode) {
        super(exceptionMessage, errorCode);
    }

}
