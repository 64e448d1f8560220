/*
 * Wraps the time restriction lookup for one trusted user group as a PrivilegedExceptionAction. run
 * asks the resolver's trusted user group administration, using the group's id.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;

import java.security.PrivilegedExceptionAction;

/**
 * Returns true if the trusted user group is time restricted, otherwise returns false
 */
class PrincipalResolutionImplClosure10 implements PrivilegedExceptionAction<Boolean> {

	final PrincipalResolutionImpl resolution;
	private final TrustedUserGroup trustedUserGroup;

	PrincipalResolutionImplClosure10(final PrincipalResolutionImpl resolution, final TrustedUserGroup trustedUserGroup) {
		this.resolution = resolution;
		this.trustedUserGroup = trustedUserGroup;
	}

	@Override
	public Boolean run() throws Exception {

		// Any exception from the lookup passes through unchanged, because run declares Exception.
		return resolution.trustedUserGroupAdministration.isTimeRestricted(trustedUserGroup.getId());
	}
}
