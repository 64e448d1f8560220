/*
 * Looks up the activated principal group for a principal, identity source and agent, choosing
 * between an alias-group search and a plain search when run is called. It is declared with the raw
 * PrivilegedExceptionAction type, so run returns Object and callers must cast the result.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.common.GUID;

import java.security.PrivilegedExceptionAction;

/**
 * Returns the activated principal group, searched through the alias group when an alias is given.
 */
class PrincipalResolutionImplClosure4 implements PrivilegedExceptionAction {

	final PrincipalResolutionImpl resolution;
	private final AMPrincipalAlias amPrincipalAlias;
	private final GUID idSrcGuid;
	private final GUID principalGuid;
	private final GUID agentGuid;

	PrincipalResolutionImplClosure4(final PrincipalResolutionImpl resolution, final AMPrincipalAlias amPrincipalAlias, final GUID idSrcGuid, final GUID principalGuid, final GUID agentGuid) {
		this.resolution = resolution;
		this.amPrincipalAlias = amPrincipalAlias;
		this.idSrcGuid = idSrcGuid;
		this.principalGuid = principalGuid;
		this.agentGuid = agentGuid;
	}

	@Override
	public Object run() throws Exception {

		Object retObj = null;

		// if defined search for the aliases
		if (PrincipalResolutionImpl._toggle == 0 && amPrincipalAlias != null) {
			retObj = resolution.agentAdministration.searchActivatedUserAliasPrincipalGroup(idSrcGuid, principalGuid,
				agentGuid, amPrincipalAlias.getGroupGuid());
		} else {
			retObj = resolution.agentAdministration.searchActivatedPrincipalGroup(idSrcGuid, principalGuid, agentGuid);
		}

		return retObj;
	}
}
