/*
 * Replays every password policy during a full update. processAllItems wraps the caller's callback
 * in a PasswordPolicyAccessCallbackImpl and lets the policy access layer feed it each policy. The
 * setter is marked @Required, so Spring must supply the policy access first.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.PasswordPolicy;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class PasswordPolicyFullUpdateProcessorImpl extends
		AbstractOrderedFullUpdateProcessor {

	private ManagedPolicyAccess<PasswordPolicy> policyAccess;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		
		PasswordPolicyAccessCallbackImpl callbackImpl = new PasswordPolicyAccessCallbackImpl(callback);
		
		policyAccess.processAllPolicyAccessDTO(callbackImpl);
	}
    @Required
	public void setPolicyAccess(ManagedPolicyAccess<PasswordPolicy> policyAccess) {
		this.policyAccess = policyAccess;
	}
}
