/*
 * Validates an emergency authentication policy that extends the lockout policy with one extra
 * string setting. validate runs validateWellFormed, which rejects a null or empty method and
 * accepts only three literal values. Only after that check passes does it run the inherited
 * lockout validation, so lockout errors are never reported for a policy whose method is invalid.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;

public class RuntimeEmergencyAuthenticationPolicyImpl extends
		RuntimeLockoutPolicyImpl implements RuntimeEmergencyAuthenticationPolicy {

	private String emergencyAuthenticationMethod;

	@Override
	public void validate() throws InvalidRuntimePolicyException {
		validateWellFormed();
	}

	@Override
	public String getEmergencyAuthenticationMethod() {
		return emergencyAuthenticationMethod;
	}

	@Override
	public void setEmergencyAuthenticationMethod(
			String emergencyAuthenticationMethod) {
		this.emergencyAuthenticationMethod = emergencyAuthenticationMethod;
	}

	private void validateWellFormed() throws InvalidRuntimePolicyException {
		
		if (null==emergencyAuthenticationMethod
				|| emergencyAuthenticationMethod.length() == 0) {
			throw new InvalidRuntimePolicyException(
					"Emergency authentication method has not been provided.","EMERGENCY_POLICY_METHOD_MISSING");
		}
		
		// Matching uses equals, so it is exact and case-sensitive: a value such as "password", or
		// one with trailing spaces, is rejected.
		if ( emergencyAuthenticationMethod.equals("None") ||
				emergencyAuthenticationMethod.equals("Password") ||
				emergencyAuthenticationMethod.equals("Security Questions")) {
			super.validate();
		} else {
			throw new InvalidRuntimePolicyException(
					"Emergency authentication method is not valid","EMERGENCY_POLICY_METHOD_INVALID");
		}
	}

}
