package com.rsa.ims.rba;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;

import java.util.Collection;

/**
 * Interface for administrative functions related to Risk Based Authentication. 
 * 
 * 
 */
public interface RBAAdministration
{	
	/**
	 * Request to purge all expired device bindings.
	 * 
	 * @throws InsufficientPrivilegeException InsufficientPrivilegeException
	 * @throws UnexpectedDataStoreException UnexpectedDataStoreException
	 */
	public void purgeExpiredDeviceBindings() throws InsufficientPrivilegeException, UnexpectedDataStoreException;

	/**
	 * Request to purge all over limit device bindings.
	 * 
	 * @throws InsufficientPrivilegeException InsufficientPrivilegeException
	 * @throws UnexpectedDataStoreException UnexpectedDataStoreException
	 */
	public void purgeOverLimitDeviceBindings() throws InsufficientPrivilegeException, UnexpectedDataStoreException;
	
	/**
	 * Get number of principals in the collection who have not been configured for ICM.
	 * 
	 * @param principals Collection of members to test.
	 * @return number of members in the collection not configured for ICM.
	 * @throws DataNotFoundException DataNotFoundException
	 * @throws InsufficientPrivilegeException InsufficientPrivilegeException
	 * @throws UnexpectedDataStoreException UnexpectedDataStoreException
	 * @throws InvalidArgumentException InvalidArgumentException
	 */
	public int getNumberOfUsersNotConfiguredForICM(Collection<GUID> principals) 
		throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, 
			InvalidArgumentException;
	
	/**
	 * Delete all device records that do not have device bindings.
	 * 
	 * @throws InsufficientPrivilegeException InsufficientPrivilegeException
	 */
	public void purgeDevicesWithNoBinding() throws InsufficientPrivilegeException;

	/**
	 * Delete all devicelastLoginDate records that do not have device bindings.
	 * 
	 * @throws InsufficientPrivilegeException InsufficientPrivilegeException
	 */
	public void purgeDeviceLastLoginWithNoBinding()	throws InsufficientPrivilegeException;
}
