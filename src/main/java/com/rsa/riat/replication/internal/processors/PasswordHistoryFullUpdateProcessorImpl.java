/*
 * Replays every password history record during a full update. processAllItems wraps the given
 * callback in a PasswordHistoryCallbackImpl, and the access layer drives it over each record. The
 * setter is marked @Required, so Spring must supply the access object before a run.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.authn.dal.PasswordHistoryAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class PasswordHistoryFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private PasswordHistoryAccessReplication passwordHistoryAccess;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		PasswordHistoryCallbackImpl pwdHistoryAccessCallback = new PasswordHistoryCallbackImpl(callback);
		passwordHistoryAccess.processAllPasswordHistory(pwdHistoryAccessCallback);
	}

	@Required
	public void setPasswordHistoryAccess(PasswordHistoryAccessReplication pwdHistoryAccess) {
		this.passwordHistoryAccess = pwdHistoryAccess;
	}
}
