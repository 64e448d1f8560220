/*
 * Maps token policy validation exceptions to a returned InvalidRuntimePolicyException, and adjusts
 * a policy evaluation response in place, since that method returns nothing.
 */
package com.rsa.authmgr.internal.admin.policymgt.util;

import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;

public abstract interface TokenPolicyErrorConverter
{
  public abstract InvalidRuntimePolicyException convertPolicyValidationException(InvalidRuntimePolicyException paramInvalidRuntimePolicyException);

  public abstract void convertPolicyEnforcementResponse(PolicyEvaluationResponse paramPolicyEvaluationResponse);
}
