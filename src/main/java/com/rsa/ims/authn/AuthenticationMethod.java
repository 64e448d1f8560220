package com.rsa.ims.authn;

import com.rsa.ims.authn.data.Parameter;

import java.util.List;

/**
 * A single authentication method plugged into the broker.
 */
public interface AuthenticationMethod {
	/**
	 * Login function for non-Redirection methods.
	 */
	void login(AuthenticationContext authnCtx) throws AuthenticationException;
	
	/**
	 * Method to return a list of UI parameters for the method.
	 */
	List<Parameter> getPromptParameters(AuthenticationContext authnCtx);
	
	/**
	 * Get the initial step that should be sent back to the HTTP client upon a successful login.
	 * @return the name of the step that should be sent back to the client
	 */
	String getInitialStep();
	
	/**
	 * Gets the resolver for the principal in an authentication context.
	 * @param authnCtx the non-redirection authentication context to resolve
	 */
	PrincipalResolver getPrincipalResolver(AuthenticationContext authnCtx);
}
