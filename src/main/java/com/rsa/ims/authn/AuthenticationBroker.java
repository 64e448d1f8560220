package com.rsa.ims.authn;

import com.rsa.common.GUID;

public interface AuthenticationBroker {
    /**
     * This is the bean name under which the broker is registered, so any change to it must match
     * every lookup by this key.
     */
    public static final String SPRING_ID = "AuthenticationBroker";

    /**
     * Accepts an AuthenticationContext and responds
     *
     * @param context
     * @throws AuthenticationException
     */
    public void login(AuthenticationContext context) throws AuthenticationException;

    /**
     * Used to close methods in a client transaction if the browser falls away.
     *
     * @param context
     * @throws AuthenticationException
     */
    public void cancelLogin(AuthenticationContext context) throws AuthenticationException;

    /**
     * Accepts an AuthenticationContext and responds with some specific confirmation
     */

    public void logout(AuthenticationContext context) throws AuthenticationException;

    /**
     * Check that the Security Policy for a given Resource is satisfied by the Authentication methods made in a fresh session
     *
     * @param policyGuid GUID of the SecurityPolicy defining the required authentication methods
     * @param sessionId  id of a fresh session that has not undergone any authentication attempts
     * @return true if resulting session has satisfied the resource
     * @throws com.rsa.ims.authn.AuthenticationException
     */
    public boolean isSecurityPolicySatisfiedBySession(GUID policyGuid, String sessionId) throws AuthenticationException;

    /**
     * Check that the Security Policy for a given Resource is satisfied by an Authentication method
     *
     * @param policyGuid GUID of the SecurityPolicy defining the required authentication methods
     * @param methodId   name of an authentication method
     * @return true if the method is as strong as at least one method in any required bucket
     * @throws com.rsa.ims.authn.AuthenticationException
     */
    public boolean isSecurityPolicySatisfiedByMethod(GUID policyGuid, String methodId) throws AuthenticationException;

    /**
     * Check whether registration methods satisfy other required methods
     *
     * @param methodId     name of a registration method, if specified
     * @param requiredMethodId other required method
     * @return true if registration method is as strong as - and of the same type as - required method
     * @throws com.rsa.ims.authn.AuthenticationException
     */
    public boolean isMethodSatisfied(String methodId, String requiredMethodId) throws AuthenticationException;

    /**
     * Returns a RequiredParameterResponse, with a list of required parameters, for a specified authentication method.
     *
     * @param context
     * @throws com.rsa.ims.authn.AuthenticationException
     */
    public RequiredParameterResponse getRequiredParameters(AuthenticationContext context) throws AuthenticationException;
}
