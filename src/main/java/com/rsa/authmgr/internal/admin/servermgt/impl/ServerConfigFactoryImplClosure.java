/*
 * A PrivilegedExceptionAction that, when run, returns every instance found by the factory's
 * registration service with a null search argument. It can be passed to
 * AccessController.doPrivileged.
 */
package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.ims.registry.data.Instance;

import java.security.PrivilegedExceptionAction;

class ServerConfigFactoryImplClosure implements PrivilegedExceptionAction<Instance[]> {
	/**
	 * The factory's registrationService field is read when run is called, not when this object is
	 * built.
	 */
	final ServerConfigFactoryImpl factory;

	ServerConfigFactoryImplClosure(final ServerConfigFactoryImpl factory) {
		this.factory = factory;
	}

	@Override
	public Instance[] run() throws Exception {
		return this.factory.registrationService.searchInstances(null);
	}
}
