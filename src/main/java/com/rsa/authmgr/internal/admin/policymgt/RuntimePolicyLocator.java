/*
 * For a given security domain GUID, finds the runtime token policy and the offline authentication
 * policy that apply; either lookup may throw SystemException.
 */
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;

/**
 * Locates the runtime policies for a security domain
 * 
 */
public interface RuntimePolicyLocator 
{
	public RuntimeTokenPolicy locateTokenPolicyBySecurityDomain(GUID securityDomainId)
			throws SystemException;

	public OfflineAuthnPolicy locateOfflineAuthnPolicyBySecurityDomain(GUID securityDomainId)
			throws SystemException;
}
