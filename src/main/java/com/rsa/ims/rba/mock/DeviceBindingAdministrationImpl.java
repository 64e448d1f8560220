/*
 * Implements DeviceBindingAdministration without storing any bindings: add, update, clearAll,
 * purge and unbind calls return at once, and the queries report no bindings for any principal.
 * Because no state is kept, calls may come in any order, and none of the declared exceptions is
 * thrown.
 */
package com.rsa.ims.rba.mock;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.rba.DeviceBinding;
import com.rsa.ims.rba.DeviceBindingAdministration;

import java.util.Collection;

/**
 * A mock implementation of <code>DeviceBindingAdministration</code>.
 */
public class DeviceBindingAdministrationImpl implements DeviceBindingAdministration {

	public void add(DeviceBinding deviceBinding) {
	}

	public void clearAll(Collection<GUID> principals)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException {
	}

	public int getNumberOfDeviceBindingsForPrincipal(GUID guid)
			throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException {
		// Returns zero for every GUID, including null, since add never records a binding.
		return 0;
	}

	public boolean isPrincipalBoundToADevice(GUID principal)
			throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException {
		// Returns false for every principal, matching the zero count above.
		return false;
	}

	public void purgeDeviceBindings(DeviceBinding[] deviceBindings,
			DeviceBindingAdministration.UnbindReason unbindReason) {
	}

	public void trustedUnbind(Collection<GUID> principal) {
	}

	public void update(GUID guid) {
	}

}
