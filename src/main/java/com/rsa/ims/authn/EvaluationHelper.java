/*
 * Answers whether an authentication method satisfies a requested method type, and whether a
 * subspace's security policy is satisfied by a method or by a session.
 */
package com.rsa.ims.authn;

import com.rsa.common.GUID;

public interface EvaluationHelper {

    public boolean isMethodSatisfied(String authnMethod,
            String requestedMethodType) throws AuthenticationException;

    boolean isSecurityPolicySatisfiedByMethod(GUID subspaceGuid,
            String methodName) throws AuthenticationException;

    boolean isSecurityPolicySatisfiedBySession(GUID subspaceGuid, String sessionId) throws AuthenticationException;
}
