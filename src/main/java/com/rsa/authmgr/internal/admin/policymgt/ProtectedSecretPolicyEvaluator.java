/*
 * Contract for checking a secret against a RuntimeProtectedSecretPolicy, and for the related steps
 * of recording, generating, storing parameters and building PinParams. PinPolicyEvaluator and
 * FixedPasscodePolicyEvaluator both extend it.
 */
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.data.Parameter;
import com.rsa.ims.authn.data.PinParams;

import java.util.List;

public interface ProtectedSecretPolicyEvaluator
{
	/**
	 * The result is a PolicyEvaluationResponse rather than a boolean.
	 */
	public PolicyEvaluationResponse isSecretValid(RuntimeProtectedSecretPolicy protectedSecretPolicy, String secret,
				GUID target, PinIndicator pinIndicator);

	public void recordSecretChangeIfRequired(RuntimeProtectedSecretPolicy protectedSecretPolicy, GUID target, String secret);

	public String systemGenerateSecretIfRequired(RuntimeProtectedSecretPolicy protectedSecretPolicy);
	
	/**
	 * Takes raw byte data together with a list of Parameter objects.
	 */
	public void storePinPolicyParameters(RuntimeProtectedSecretPolicy protectedSecretPolicy, byte[] orstData, List<Parameter> paramsList);
	
	public PinParams buildPinParams(RuntimeProtectedSecretPolicy protectedSecretPolicy, String secret);
}
