package com.rsa.ims.rba;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.util.Collection;

/**
 * The DeviceBindingAdministration is responsible for creating and purging device bindings.
 * 
 *
 */
public interface DeviceBindingAdministration
{
	/**
	 * Spring identifier for this bean.
	 */
	public static final String SPRING_ID = "DeviceBindingAdministration";

	/**
	 * A reason for which a Device Binding was removed.
	 * 
	 *
	 */
	public static enum UnbindReason
	{
		/** The Device Binding was expired. */
		EXPIRED, 
		/** The limit of Device Bindings for the principal has been exceeded. */
		OVERLIMIT, 
		/** The Device Binding was manually removed by an administrator. */
		MANUAL
	}

	/**
	 * Add a new device binding.
	 * 
	 * @param devBinding
	 *            DeviceBinding
	 */
	public void add(DeviceBinding devBinding);

	/**
	 * update the Risk Assurance Device Binding timestamp.
	 * 
	 * @param binding GUID
	 */
	public void update(GUID binding);

	/**
	 * Clear all device bindings for a principals.
	 * 
	 * @param principalIds Collection of Principal Ids.
	 * @throws InsufficientPrivilegeException InsufficientPrivilegeException
	 * @throws DataNotFoundException DataNotFoundException
	 * @throws InvalidArgumentException InvalidArgumentException
	 */
	public void clearAll(Collection<GUID> principalIds) 
		throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException;
	
	/**
	 * Trusted Unbind.
	 * 
	 * @param bindings Collection of Binding GUIDs to delete.
	 */
	public void trustedUnbind(Collection<GUID> bindings);
	
	
	/**
	 * Get the number of device bindings for the provided principal.
	 * 
	 * @param principalId member id
	 * @return Count
	 * @throws DataNotFoundException 
	 * @throws InvalidArgumentException
	 * @throws InsufficientPrivilegeException 
	 */
	public int getNumberOfDeviceBindingsForPrincipal(GUID principalId) 
		throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException;
	
	/**
	 * Checks if the provided Principal is bound to a device.
	 * 
	 * @param principalId GUID
	 * @return boolean
	 * @throws DataNotFoundException DataNotFoundException
	 * @throws InsufficientPrivilegeException InsufficientPrivilegeException
	 * @throws InvalidArgumentException InvalidArgumentException
	 */
	public boolean isPrincipalBoundToADevice(GUID principalId) 
		throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException;

	/**
	 * @param deviceBindings Array of Device Bindings.
	 * @param reason Unbind Reason code.
	 */
	public void purgeDeviceBindings(DeviceBinding[] deviceBindings, UnbindReason reason);

}
