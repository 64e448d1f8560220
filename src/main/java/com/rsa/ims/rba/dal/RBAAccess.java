package com.rsa.ims.rba.dal;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.rba.DeviceBinding;

/**
 * Exposes the database operations related to RBA.
 * 
 * 
 */
public interface RBAAccess
{
	/**
	 * Find all expired device bindings.
	 * 
	 * @param callback IMSCallback handler.
	 * @throws UnexpectedDataStoreException UnexpectedDataStoreException
	 */
	public void processExpiredDeviceBindings(IMSCallback<DeviceBinding> callback)
		throws UnexpectedDataStoreException;

	/**
	 * Find all over limit device bindings.
	 * 
	 * @param callback IMSCallback handler.
	 * @throws UnexpectedDataStoreException UnexpectedDataStoreException
	 */
	public void processOverLimitDeviceBindings(IMSCallback<DeviceBinding> callback) 
		throws UnexpectedDataStoreException;

	/**
	 * Delete any device records for which there are no device bindings.
	 */
	public void purgeDevicesWithNoBinding();	
	
	/**
	 * Delete all devicelastLoginDate records that do not have device bindings.
	 */
	public void purgeDeviceLastLoginWithNoBinding();

}
