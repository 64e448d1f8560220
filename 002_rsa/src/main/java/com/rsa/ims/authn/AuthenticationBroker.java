package com.rsa.ims.authn;

import com.rsa.common.GUID;

import java.util.List;

/**
 * Entry point for authentication flows. SPRING_ID is the bean name used to look it up.
 */
public interface AuthenticationBroker {
	public static final String SPRING_ID = "AuthenticationBroker";
	
	/**
	 * Handles all kinds of login situations, including basic authentication, credential validation,
	 * ad hoc authentication method login processing, auto-registration, custom identity resolution,
	 * zombie login, etc.
	 * @param authnCtx the authentication context of the login
	 */
	void login(AuthenticationContext authnCtx) throws AuthenticationException;
	
	/**
	 * Handles the cancellation of a login sequence.
	 */
	void cancelLogin(AuthenticationContext authnCtx) throws AuthenticationException;

	/**
	 * Log the user out.
	 */
	void logout(AuthenticationContext authnCtx) throws AuthenticationException;
	
	/**
	 * Evaluates the currently authenticated methods of an Authentication Session against a security policy
	 * to determine whether the policy has been satisfied.
	 * @param policyGuid the GUID of the policy to evaluate.
	 * @param sessionId the session ID of the Authentication Session to evaluate
	 * @return true if the policy is satisfied, false if not.
	 */
	boolean isSecurityPolicySatisfiedBySession(GUID policyGuid, String sessionId) throws AuthenticationException;
	
	/**
	 * Evaluates the desired authentication method against a security policy to see if the policy would be
	 * satisfied when that method completes successfully.
	 * @param policyGuid the GUID of the policy to evaluate.
	 * @param methodId the ID of the method to evaluate against the policy.
	 * @return true if the policy is satisfied, false if not.
	 */
	boolean isSecurityPolicySatisfiedByMethod(GUID policyGuid, String methodId) throws AuthenticationException;
	
	/**
	 * Evaluates the authentication method specified in the authncontext against the ad hoc desired method.
	 * @param methodId the ID of the currently authenticated method
	 * @param desiredMethodId the ad hoc desired method
	 * @return true if the method is satisfied, false if not.
	 */
	boolean isMethodSatisfied(String methodId, String desiredMethodId) throws AuthenticationException;
	
	/**
	 * Returns the prompt parameters for the authentication context's desired authentication method.
	 * 
	 * @param authnCtx the authentication context to use
	 * @return the list of prompt parameters as a list of Parameter objects
	 */
	List getPromptParameters(AuthenticationContext authnCtx) throws AuthenticationException;
}
