/*
 * Ties the embedded database's lifetime to a web application's servlet context, starting it when
 * the context is initialized and stopping it when the context is destroyed.
 */
package com.rsa.admin.tools;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ServletContextDbInit implements ServletContextListener {
	private final DBSpringBootstrap delegate = new DBSpringBootstrap();

	public void contextInitialized(ServletContextEvent event) {
		try {
			delegate.start();
		} catch (Exception e) {
			// Checked exceptions from start are wrapped because contextInitialized cannot declare
			// them.
			throw new RuntimeException("Unable to initialize embedded database", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			delegate.stop();
		} catch (RuntimeException e) {
			throw new RuntimeException("Unable to teminate embedded database", e);
		}
	}
}
