/*
 * Replays every group-to-principal link during a full update. processAllItems wraps the caller's
 * callback in a GroupPrincipalLinkCallbackImpl and asks the group access layer to feed it each
 * link. Both setters are marked @Required, so Spring must set the access object and the identity
 * source administration before processAllItems is called.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.GroupAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class GroupPrincipalLinkFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private GroupAccessReplication access;
	private IdentitySourceAdministration identitySourceAdministration;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		// A fresh wrapper is made on each call, so separate full-update runs share no state.
		GroupPrincipalLinkCallbackImpl cb = new GroupPrincipalLinkCallbackImpl(callback, identitySourceAdministration);
		
		access.processAllGroupPrincipalLinks(cb);
	}

	@Required
	public void setAccess(GroupAccessReplication access) {
		this.access = access;
	}

	@Required
	public void setIdentitySourceAdministration(
			IdentitySourceAdministration identitySourceAdministration) {
		this.identitySourceAdministration = identitySourceAdministration;
	}
	
}
