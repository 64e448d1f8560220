package com.rsa.ims.authn.dal;

import com.rsa.common.DataNotFoundException;

/**
 * Interface to provide access to PasswordPolicy data.
 */
public interface PasswordPolicyAccess extends ManagedPolicyAccess {


	/**
	 * Get the password policy that is marked as the system default.
	 * @return the system default password policy.
	 * @throws DataNotFoundException dnfe
	 */
	public ManagedPolicyDomainObject getSysDefaultPasswordPolicy() throws DataNotFoundException;
}
