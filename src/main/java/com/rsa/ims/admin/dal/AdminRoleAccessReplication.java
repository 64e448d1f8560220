package com.rsa.ims.admin.dal;

import com.rsa.ims.common.IMSCallback;

/**
 * Replication feed for admin roles. Every role and every role-principal link is pushed through a
 * callback, one DTO per call.
 */
public interface AdminRoleAccessReplication {
	/**
	 * Process all AdminRoleAccessDTOs
	 */
	public void processAllAdminRollDTO(IMSCallback<AdminRoleAccessDTO> callback);

	/**
	 * Process all admin role principal links, formatted as AdminRolePrincipalLinkDTO objects
	 */
	public void processAllAdminRolePrincipalLinks(IMSCallback<AdminRolePrincipalLinkDTO> callback);
}
