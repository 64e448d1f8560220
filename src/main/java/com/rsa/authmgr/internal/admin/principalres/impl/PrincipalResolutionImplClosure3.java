/*
 * Wraps the identity source lookup for one security domain as a PrivilegedExceptionAction. run
 * delegates to trustedGetIdentitySources on the resolver's security domain administration and
 * returns that collection of GUIDs unchanged.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.common.GUID;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;

/**
 * Returns the Identity Sources Ids of the given security domain.
 */
class PrincipalResolutionImplClosure3 implements PrivilegedExceptionAction<Collection<GUID>> {

	final PrincipalResolutionImpl resolution;
	private final GUID sdGuid;

	PrincipalResolutionImplClosure3(final PrincipalResolutionImpl resolution, final GUID sdGuid) {
		this.resolution = resolution;
		this.sdGuid = sdGuid;
	}

	@Override
	public Collection<GUID> run() throws Exception {
		return resolution.securityDomainAdministration.trustedGetIdentitySources(sdGuid);
	}
}
