/*
 * Full-update step for groups. It first passes group records through a GroupAccessCallbackImpl,
 * then passes group data records through a GroupDataAccessCallbackImpl, both feeding the same
 * callback.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.GroupAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class GroupFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private IdentitySourceAdministration identitySourceAdministration;
	private GroupAccessReplication access;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		GroupAccessCallbackImpl cb1 = new GroupAccessCallbackImpl(callback, identitySourceAdministration);
		// Groups are processed before group data, so every add-group action reaches the callback
		// before any add-group-data action. The internal identity source is also handed to the
		// access call.
		access.processAllGroupAccessDTO(cb1, identitySourceAdministration.getInternalIdentitySource());
		// The second pass needs no identity source, because the group data actions take only the
		// record.
		GroupDataAccessCallbackImpl cb2 = new GroupDataAccessCallbackImpl(callback);
		access.processAllGroupDataAccessDTO(cb2);
	}

	@Required
	public void setAccess(GroupAccessReplication reference) {
		this.access = reference;
	}

	@Required
	public void setIdentitySourceAdministration(IdentitySourceAdministration reference) {
		this.identitySourceAdministration = reference;
	}
}
