/*
 * Wraps a trust-name lookup, done through the static trustAdministration, as a privileged action
 * that can be passed to AccessController.doPrivileged. Checked exceptions from the lookup come
 * back wrapped in PrivilegedActionException.
 */
package com.rsa.authmgr.internal.admin.remoteprincipalmgt.impl;

import com.rsa.common.GUID;

import java.security.PrivilegedExceptionAction;

// Looks up the name of the trust with the given ID
class RemotePrincipalAdministrationImplClosure implements PrivilegedExceptionAction<String>
{
	final RemotePrincipalAdministrationImpl outer;
	private final GUID	guid;

	RemotePrincipalAdministrationImplClosure(RemotePrincipalAdministrationImpl outer, GUID guid)
	{
		this.outer = outer;
		this.guid = guid;
	}

	@Override
	public String run() throws Exception
	{
		return RemotePrincipalAdministrationImpl.trustAdministration.lookup(guid).getName();
	}
}
