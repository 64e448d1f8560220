/*
 * Replays every subgroup link during a full update. processAllItems wraps the caller's callback in
 * a GroupLinkCallbackImpl and lets the group access layer feed it each link. Both setters are
 * marked @Required, so the Spring configuration must supply the access object and the identity
 * source administration before processAllItems runs.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.GroupAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class GroupLinkFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private GroupAccessReplication access;
	private IdentitySourceAdministration identitySourceAdministration;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		// A new wrapper is made on each run, so no state carries over between full updates.
		GroupLinkCallbackImpl cb = new GroupLinkCallbackImpl(callback, identitySourceAdministration);
		
		access.processAllSubGroupLinks(cb);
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
