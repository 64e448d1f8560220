package com.rsa.ims.logging.auditsys;

/**
 * Detailed information describing the Authentication Policy under which an authentication event is triggered.
 *
 */
public interface AuthnPolicyDetails {
	/**
	 * Get the GUID representing the authentication method.
	 * 
	 * @return The ID of the authentication method
	 */
	public String getMethodId();
	
	/**
	 * Get the name of the authentication method.
	 * 
	 * @return The the name of authentication method
	 */
	public String getMethodName();

	/**
	 * Get the GUID representing the authentication policy.
	 * 
	 * @return The ID of the authentication policy
	 */
	public String getPolicyId();

	/**
	 * Get the policy expression for the authentication.
	 * 
	 * @return The policy expression.
	 */
    public String getPolicyExpression();
}
