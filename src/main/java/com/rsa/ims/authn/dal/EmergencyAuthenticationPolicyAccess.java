package com.rsa.ims.authn.dal;

import com.rsa.common.DataNotFoundException;

/**
 * Interface to provide access to EmergencyAuthenticationPolicy data.
 * 
 */
public interface EmergencyAuthenticationPolicyAccess extends ManagedPolicyAccess {
	/**
	 * Get the emergency authentication policy that is marked as the system default.
	 * 
	 * @return the system default emergency authentication policy.
	 * @throws DataNotFoundException dnfe
	 */
	public ManagedPolicyDomainObject getSysDefaultEmergencyAuthenticationPolicy() throws DataNotFoundException;

}
