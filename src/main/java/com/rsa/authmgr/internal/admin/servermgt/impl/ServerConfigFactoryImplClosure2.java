package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.ims.registry.data.Instance;

import java.security.PrivilegedExceptionAction;

class ServerConfigFactoryImplClosure2 implements PrivilegedExceptionAction<AgentProtocolServer[]> {
	final ServerConfigFactoryImpl factory;
	/**
	 * The instance whose GUID limits the search when run is called.
	 */
	private final Instance instance;

	ServerConfigFactoryImplClosure2(final ServerConfigFactoryImpl factory, final Instance instance) {
		this.factory = factory;
		this.instance = instance;
	}

	@Override
	public AgentProtocolServer[] run() throws Exception {
		// Searches the factory's serverAdmin by this instance's GUID with 0 as the second
		// argument, and lets any exception pass to the caller of run.
		return this.factory.serverAdmin.search(this.instance.getGuid(), 0);
	}
}
