/*
 * Wraps one group registration as a PrivilegedExceptionAction so a caller can run it in a
 * privileged context. The constructor captures the owning AMPrincipalAdministrationImpl and the
 * group. run passes that group's security domain, identity source GUID and group GUID to the
 * owner's groupAdmin.register and returns the GUID it gives back.
 */
package com.rsa.authmgr.internal.admin.principalmgt.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Group;

import java.security.PrivilegedExceptionAction;

/**
 * Privileged action that registers a group with its identity source.
 */
class AMPrincipalAdministrationImplClosure2 implements PrivilegedExceptionAction<GUID> {
    final AMPrincipalAdministrationImpl owner;
	
    private final Group unregGroup;
	
    AMPrincipalAdministrationImplClosure2( AMPrincipalAdministrationImpl owner, final Group unregGroup) {
       this.owner = owner;
    	this.unregGroup = unregGroup;
	}
	
    @Override
    public GUID run() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException {
        // Every checked exception from register propagates out of run unchanged.
        return owner.groupAdmin.register(unregGroup.getSecurityDomain(), unregGroup
	            .getIdentitySourceGuid(), unregGroup.getGuid());
	}
}
