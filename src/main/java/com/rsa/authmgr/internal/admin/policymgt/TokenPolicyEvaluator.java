/*
 * Decides from a runtime token policy and the last passcode result whether mustEnterNTM holds, and
 * picks the PIN policy for a PinPolicyTarget.
 */
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.ims.authn.AuthenticationException;

public interface TokenPolicyEvaluator
{	
	public boolean mustEnterNTM(RuntimeTokenPolicy runtimeTokenPolicy, int lastPasscodeResult)throws AuthenticationException;
	
	public RuntimeProtectedSecretPolicy getPinPolicyForToken(RuntimeTokenPolicy runtimeTokenPolicy, PinPolicyTarget target);
	
}
