/*
 * Wraps one alias search as a PrivilegedExceptionAction. The constructor captures the resolver,
 * user name and agent. run passes the name and the agent's id to the resolver's AMPrincipal
 * administration and returns the array of aliases it gets back.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.security.PrivilegedExceptionAction;

/**
 * Searches the aliases of the given user name for the given agent.
 */
class PrincipalResolutionImplClosure implements PrivilegedExceptionAction<AMPrincipalAlias[]> {

	final PrincipalResolutionImpl resolution;
	private final String userName;
	private final Agent agent;

	PrincipalResolutionImplClosure(final PrincipalResolutionImpl resolution, final String userName, final Agent agent) {
		this.resolution = resolution;
		this.userName = userName;
		this.agent = agent;
	}

	@Override
	public AMPrincipalAlias[] run() throws InsufficientPrivilegeException, InvalidArgumentException {

		// The agent is only dereferenced here, so a null agent fails when run is called rather
		// than at construction.
		return resolution.getAmPrincipalAdministration().runtimeSearchAliasesByAgentId(userName, agent.getId());
	}
}
