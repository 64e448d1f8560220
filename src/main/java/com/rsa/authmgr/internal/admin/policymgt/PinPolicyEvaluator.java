package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PolicyEvaluationResponse;

import java.util.Date;

public interface PinPolicyEvaluator extends ProtectedSecretPolicyEvaluator {

	/**
	 * Evaluate a PIN entered on behalf of a Principal
	 * against the supplied policy.
	 * 
	 */
	PolicyEvaluationResponse isSecretValid(	RuntimeProtectedSecretPolicy tokenPolicy, String userInputPIN, 
												GUID principalId, boolean useTimeout, Date expiryDate, PinIndicator pindIndicator );

	/**
	 * Determine whether the target must enter new PIN mode
	 * under the supplied policy.
	 */
	boolean mustEnterNewPinMode(RuntimeProtectedSecretPolicy tokenPolicy,  PinPolicyTarget target);
}
