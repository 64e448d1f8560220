package com.rsa.ims.authn.dal;

import com.rsa.common.DataNotFoundException;

import java.util.Collection;

/**
 * Interface to provide access to authentication policy data.
 */
public interface AuthenticationPolicyAccess extends ManagedPolicyAccess {


	/**
	 * Get the system default authentication policies.
	 * @return the collection of system default policies.
	 * @throws DataNotFoundException dnfe
	 */
	public Collection getSysDefaultAuthenticationPolicies() throws DataNotFoundException;
}
