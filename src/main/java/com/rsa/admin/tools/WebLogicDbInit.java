/*
 * Starts the embedded database before a WebLogic application starts and stops it after the
 * application stops, wrapping any failure in ApplicationException.
 */
package com.rsa.admin.tools;

import weblogic.application.ApplicationException;
import weblogic.application.ApplicationLifecycleEvent;
import weblogic.application.ApplicationLifecycleListener;

public class WebLogicDbInit extends ApplicationLifecycleListener {
	private final DBSpringBootstrap delegate = new DBSpringBootstrap();

	@Override
	public void preStart(ApplicationLifecycleEvent evt) throws ApplicationException {
		try {
			delegate.start();
		} catch (Throwable e) {
			// Throwable is caught, so errors as well as exceptions from start are reported as an
			// ApplicationException.
			throw new ApplicationException("Unable to initialize embedded database", e);
		}
	}

	@Override
	public void postStop(ApplicationLifecycleEvent evt) throws ApplicationException {
		try {
			// stop declares no checked exception, so only runtime exceptions need wrapping here.
			delegate.stop();
		} catch (RuntimeException e) {
			throw new ApplicationException("Unable to teminate embedded database", e);
		}
	}
}
