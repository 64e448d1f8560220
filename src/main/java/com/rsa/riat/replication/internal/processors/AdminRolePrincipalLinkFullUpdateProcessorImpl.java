/*
 * Full-update step for admin role to principal links. It wraps the given callback in an
 * AdminRolePrincipalLinkCallbackImpl and has the injected access object feed its links through it.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.admin.dal.AdminRoleAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class AdminRolePrincipalLinkFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private AdminRoleAccessReplication access;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		
		AdminRolePrincipalLinkCallbackImpl adminRolePrincipalLinkImpl = new AdminRolePrincipalLinkCallbackImpl(callback);
		// The access object comes from the required setter and must be set before this runs.
		access.processAllAdminRolePrincipalLinks(adminRolePrincipalLinkImpl);
		
	}
	
	@Required
	public void setAccess(AdminRoleAccessReplication reference) {
		this.access = reference;
	}

}
