package com.rsa.ims.authn.dal;

import com.rsa.common.DataNotFoundException;

/**
 * Interface to provide access to UserLockout data.
 * 
 */
public interface LockoutPolicyAccess extends ManagedPolicyAccess {
	/**
	 * Get the lockout policy that is marked as the system default.
	 * 
	 * @return the system default lockout policy.
	 * @throws DataNotFoundException dnfe
	 */
	public ManagedPolicyDomainObject getSysDefaultLockoutPolicy() throws DataNotFoundException;

}
