/*
 * Wraps a principal lookup as a privileged action. The constructor captures the owning
 * TokenAdministrationImpl and a principal GUID, and run reads that principal through the owner's
 * principalDao. The lookup's checked exceptions propagate out of run unchanged.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.security.PrivilegedExceptionAction;

class TokenAdministrationImplClosure
	implements PrivilegedExceptionAction<AMPrincipal>
{
	/**
	 * Package-visible reference to the owner; run uses it only to reach principalDao.
	 */
	final TokenAdministrationImpl tokenAdministration;
	private final GUID principalId;

	TokenAdministrationImplClosure(TokenAdministrationImpl tokenAdministration, GUID principalId)
	{
		this.tokenAdministration = tokenAdministration;
		this.principalId = principalId;
	}

	public AMPrincipal run()
		throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException
	{
		return this.tokenAdministration.principalDao.lookup(principalId);
	}
}
