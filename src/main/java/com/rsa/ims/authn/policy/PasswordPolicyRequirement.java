package com.rsa.ims.authn.policy;

import com.rsa.ims.admin.PolicyEvaluationResponse;

/**
 * One password rule: validate checks the rule itself, while enforce tests a password against it.
 */
public interface PasswordPolicyRequirement {

	/**
	 * Validates this requirement, throwing an exception if this
	 * requirement is not valid.
	 */
	void validate() throws InvalidRuntimePolicyException;
	
	/**
	 * Enforce this requirement against a given password.
	 * 
	 * @param password   The password being tested.
	 * @param user       The user.
	 * @return PolicyEvaluationResponse  
	 */
	PolicyEvaluationResponse enforce(String password, Object user);
	
	
}
