/*
 * Replays every lockout policy during a full update. processAllItems wraps the caller's callback
 * in a LockoutPolicyAccessCallbackImpl and lets the policy access layer feed it each policy. The
 * setter is marked @Required, so Spring must set the policy access first.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.authn.dal.LockoutPolicy;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class LockoutPolicyFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private ManagedPolicyAccess<LockoutPolicy> policyAccess;

	public void processAllItems(FullUpdateProcessorCallback callback) {
		LockoutPolicyAccessCallbackImpl lockoutPolicyAccessCallback = new LockoutPolicyAccessCallbackImpl(callback);

		policyAccess.processAllPolicyAccessDTO(lockoutPolicyAccessCallback);

	}

	@Required
	public void setPolicyAccess(ManagedPolicyAccess<LockoutPolicy> policyAccess) {
		this.policyAccess = policyAccess;
	}

}
