package com.rsa.ims.rba.dal;

import com.rsa.common.GUID;
import com.rsa.ims.rba.DeviceBinding;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Provides Database access for managing Device Bindings.
 * 
 *
 */
public interface DeviceBindingAccess
{
	/**
	 * Add a new Device Binding.
	 * @param binding DeviceBinding
	 */
	public void add(DeviceBinding binding);
	
	/**
	 * Update the last login date.
	 * @param binding GUID
	 */
	public void updateLastLoginDate(GUID binding);
	
	/**
	 * Delete Device Bindings for each of the provided principalIds.
	 * 
	 * @param principalIds Collection of Principal ids for which bindings should be removed.
	 */
	public void clearAll(Collection<GUID> principalIds);
	
	/**
	 * Get the number of Device Bindings for a specific Principal.
	 * 
	 * @param principalId member ID
	 * @return Number of Device Bindings for the principal.
	 */
	public int getNumberOfDeviceBindingsForPrincipal(GUID principalId);
	
	/**
	 * Get the number of device bindings for each of the provided principal ids.
	 * 
	 * @param principalIds Collection of member ids.
	 * 
	 * @return a Map where the keys are the member ids and the value is the number 
	 * of device bindings for that member.
	 */
	public Map<GUID, Integer> getNumberOfDeviceBindingsForPincipals(Collection<GUID> principalIds);

	/**
	 * Get the list of device bindings associated with each provided principal.
	 *  
	 * @param principalIds Principals for which to locate bindings.
	 * @return (DeviceId, Fingerprint) for each binding associated with the principalIds.
	 */
	public Map<String, Collection<String>> getDeviceBindingsForPrincipals(Collection<GUID> principalIds);

	/**
	 * @param deviceBindings Array of Device Bindings.
	 */
	public void purgeDeviceBindings(DeviceBinding[] deviceBindings);

	/**
	 * Get a list of principals that have a bound device that has not been logged in but is not expired.
	 * @param lastLoginEarliest Date
	 * @param lastLoginLatest Date
	 * @param expirationEarliest Date
	 * @param expirationLatest Date
	 * @return Collection of Principal Ids matching the criteria.
	 */
	public Collection<GUID> getPrincipalsWithBoundDevices(Date lastLoginEarliest, Date lastLoginLatest,
														 Date expirationEarliest, Date expirationLatest);
}
