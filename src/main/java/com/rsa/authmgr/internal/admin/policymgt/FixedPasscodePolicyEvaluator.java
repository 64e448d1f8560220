package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;

/**
 * This interface provides the ability to evaluate
 * a TokenPolicy's fixed PIN if one exist.
 * 
 */

public interface FixedPasscodePolicyEvaluator extends ProtectedSecretPolicyEvaluator
{
	public boolean mustEnterNewStaticPasscodeMode(RuntimeProtectedSecretPolicy tokenPolicy, AMPrincipal au);
}
