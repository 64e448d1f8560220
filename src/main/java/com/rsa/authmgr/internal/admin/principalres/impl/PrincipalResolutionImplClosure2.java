/*
 * Wraps a lookup of one security domain's root id as a PrivilegedExceptionAction. It reads the
 * resolver's securityDomainAdministration field when run is called rather than at construction,
 * and returns the GUID unchanged.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.common.GUID;

import java.security.PrivilegedExceptionAction;

/**
 * Returns the root id of the given security domain.
 */
class PrincipalResolutionImplClosure2 implements PrivilegedExceptionAction<GUID> {

	final PrincipalResolutionImpl resolution;
	private final GUID sdGuid;

	PrincipalResolutionImplClosure2(final PrincipalResolutionImpl resolution, final GUID sdGuid) {
		this.resolution = resolution;
		this.sdGuid = sdGuid;
	}

	@Override
	public GUID run() throws Exception {
		return resolution.securityDomainAdministration.getSecurityDomainRootId(sdGuid);
	}
}
