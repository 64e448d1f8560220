package com.rsa.ims.components.spring;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Listener class that will initialize the sub-context for a given web application.
 *
 */
public class RSAContextLoaderListener implements ServletContextListener {
	/**
	 * Implementation of context load event.
	 * @param event The context event.
	 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */
	public void contextInitialized(ServletContextEvent event) {
		// The component provider must already exist; this listener does not start it, so it must
		// run after the application is initialized.
		if (ComponentUtils.getProvider() == null) {
			throw new IllegalStateException("Application not yet initialized");
		}
		
		// The cast assumes the provider's factory is a DefaultListableBeanFactory; any other type
		// fails with a ClassCastException.
		DefaultListableBeanFactory factory = 
			(DefaultListableBeanFactory)ComponentUtils.getProvider().getBeanFactory();

		// The web context wraps the shared factory instead of copying it, so beans registered
		// through it land in the shared factory.
		final GenericWebApplicationContext context = new GenericWebApplicationContext(factory);
		
		// The refresh runs as the system subject, so bean initialization is not limited by the
		// caller's permissions.
		SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Object>() {
			public Object run() {
				context.refresh();
				return null;
			}
		});
		// Registered under the standard root key, so Spring web utilities in this web application
		// find the context.
		event.getServletContext().setAttribute(
			WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE,
			context);
	}

	/**
	 * Implementation of context destroy event.
	 * @param event The context event.
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent event) {
	}
}
