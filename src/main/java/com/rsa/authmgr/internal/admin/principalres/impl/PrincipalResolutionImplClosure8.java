/*
 * Finds the trusted user groups linked to one remote principal and one agent, as a
 * PrivilegedExceptionAction. run passes both ids to the resolver's trusted user group
 * administration and returns the array it gets back.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;

import java.security.PrivilegedExceptionAction;

/**
 * Searches the trusted user groups by the given remote principal and agent.
 */
class PrincipalResolutionImplClosure8 implements PrivilegedExceptionAction<TrustedUserGroup[]> {

	final PrincipalResolutionImpl resolution;
	private final RemotePrincipal remotePrincipal;
	private final Agent agent;

	PrincipalResolutionImplClosure8(final PrincipalResolutionImpl resolution, final RemotePrincipal remotePrincipal, final Agent agent) {
		this.resolution = resolution;
		this.remotePrincipal = remotePrincipal;
		this.agent = agent;
	}

	@Override
	public TrustedUserGroup[] run() throws Exception {

		// Both objects are dereferenced only here, so a null remote principal or agent fails when
		// run is called.
		return resolution.trustedUserGroupAdministration.searchTrustedUserGroupsByRemotePrincipalIDAndAgentID(
				remotePrincipal.getId(),
				agent.getId());

	}
}
