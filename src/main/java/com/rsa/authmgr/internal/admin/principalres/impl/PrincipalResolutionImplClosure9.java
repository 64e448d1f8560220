/*
 * Lists the trusts of one top level security domain as a PrivilegedExceptionAction. run passes the
 * domain id, Filter.empty() and 0 to the resolver's trust administration and returns that array
 * unchanged.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Trust;

import java.security.PrivilegedExceptionAction;

/**
 * Returns the trusts of the given top level security domain.
 */
class PrincipalResolutionImplClosure9 implements PrivilegedExceptionAction<Trust[]> {

	final PrincipalResolutionImpl resolution;
	private final GUID topLevelSecurityDomainID;

	PrincipalResolutionImplClosure9(final PrincipalResolutionImpl resolution, final GUID topLevelSecurityDomainID) {
		this.resolution = resolution;
		this.topLevelSecurityDomainID = topLevelSecurityDomainID;
	}

	@Override
	public Trust[] run() throws Exception {
		return resolution.trustAdministration.search(topLevelSecurityDomainID, Filter.empty(), 0);
	}
}
