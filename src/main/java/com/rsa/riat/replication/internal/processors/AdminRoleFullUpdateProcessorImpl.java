/*
 * Full-update step for admin role access. It wraps the given callback in an
 * AdminRoleAccessCallbackImpl and lets the replication access object feed its admin role records
 * through it.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.admin.dal.AdminRoleAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class AdminRoleFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private AdminRoleAccessReplication adminRoleAccess;
	
	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		
		AdminRoleAccessCallbackImpl adminRoleAccessCallback = new AdminRoleAccessCallbackImpl(callback);
		// The access object is injected through the required setter and must be set before this
		// runs.
		adminRoleAccess.processAllAdminRollDTO(adminRoleAccessCallback);
		
	}

	@Required
	public void setAdminRoleAccess(AdminRoleAccessReplication adminRoleAccess) {
		this.adminRoleAccess = adminRoleAccess;
	}

}
