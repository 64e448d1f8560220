/*
 * Wraps a runtime lookup of one AMPrincipal by its GUID as a PrivilegedExceptionAction. It calls
 * the resolver's amPrincipalAdministration field directly when run executes and returns the result
 * unchanged.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.common.GUID;

import java.security.PrivilegedExceptionAction;

/**
 * Returns the principal for a given principal guid.
 */
class PrincipalResolutionImplClosure5 implements PrivilegedExceptionAction<AMPrincipal> {

	final PrincipalResolutionImpl resolution;
	private final GUID principalGuid;

	PrincipalResolutionImplClosure5(final PrincipalResolutionImpl resolution, final GUID principalGuid) {
		this.resolution = resolution;
		this.principalGuid = principalGuid;
	}

	@Override
	public AMPrincipal run() throws Exception {

		return resolution.amPrincipalAdministration.runtimeLookup(principalGuid);
	}
}
