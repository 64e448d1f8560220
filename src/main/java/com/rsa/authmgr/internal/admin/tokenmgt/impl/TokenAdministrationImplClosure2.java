/*
 * Wraps a principal update as a privileged action. Its run saves amPrinc over oldAmPrinc through
 * the owner's principalDao and returns nothing useful, because the action exists only for its side
 * effect.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.security.PrivilegedExceptionAction;

class TokenAdministrationImplClosure2
	implements PrivilegedExceptionAction<Object>
{
	final TokenAdministrationImpl tokenAdministration;
	private final AMPrincipal amPrinc;
	private final AMPrincipal oldAmPrinc;

	TokenAdministrationImplClosure2(TokenAdministrationImpl tokenAdministration, AMPrincipal amPrinc, AMPrincipal oldAmPrinc)
	{
		this.tokenAdministration = tokenAdministration;
		this.amPrinc = amPrinc;
		this.oldAmPrinc = oldAmPrinc;
	}

	/**
	 * Declared to return AMPrincipal, which narrows the interface's Object return type as Java
	 * allows; the value returned is always null.
	 */
	public AMPrincipal run()
		throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, ConcurrentUpdateException
	{
		// Passes the old principal alongside the new one, and the method declares
		// ConcurrentUpdateException for that pairing; the third argument is always false.
		this.tokenAdministration.principalDao.update(amPrinc, oldAmPrinc, false);

		return null;
	}
}
