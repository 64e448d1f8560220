/*
 * Applies attribute modifications to one Principal as a PrivilegedExceptionAction, so the change
 * can run in a privileged context. The constructor captures the owning
 * PrincipalAuthenticatorHelperImpl, the principal and the modification array. run forwards the
 * principal's identity source, row version and GUID, together with the modifications, to the
 * owner's principalAdmin.update, passing false as the last argument. It returns null because the
 * action yields no value.
 */
package com.rsa.authmgr.internal.admin.principalmgt.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;

import java.security.PrivilegedExceptionAction;

/**
 * 
 * Encapsulates privileged action execution involved in changing attribute values of a {@link Principal}
 */
class PrincipalAuthenticatorHelperImplClosure implements PrivilegedExceptionAction<Void> {

	final PrincipalAuthenticatorHelperImpl owner;
	private final Principal principal;
	private final Modification[] modifications;

	PrincipalAuthenticatorHelperImplClosure(PrincipalAuthenticatorHelperImpl owner, Principal principal,
			Modification[] modifications) {
		this.owner = owner;
		this.principal = principal;
		this.modifications = modifications;
	}

	@Override
	public Void run() throws DataNotFoundException, ConcurrentUpdateException,
			InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException {
		// The principal's row version as captured is sent with the update;
		// ConcurrentUpdateException and the other declared checked exceptions propagate to whoever
		// runs the action.
		owner.principalAdmin.update(principal.getIdentitySource(), principal.getRowVersion(),
				principal.getGuid(), modifications, false);
		return null;
	}
}
