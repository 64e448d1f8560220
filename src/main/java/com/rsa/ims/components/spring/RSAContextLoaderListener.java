/*
 * Builds the servlet's root web application context on top of the bean factory already held by the
 * component provider. At servlet context start it requires that provider to exist, wraps its
 * factory in a generic web context, refreshes that context as the system subject, and stores it
 * under the root web context attribute so web lookups see the same beans. Shutdown does nothing
 * here.
 */
package com.rsa.ims.components.spring;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

public class RSAContextLoaderListener implements ServletContextListener {
	public void contextInitialized(final ServletContextEvent servletContextEvent) {
		if (ComponentUtils.getProvider() == null) {
			throw new IllegalStateException("Application not yet initialized");
		}

		// The cast expects the provider's factory to be a DefaultListableBeanFactory; any other
		// type fails with ClassCastException.
		final DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) ComponentUtils.getProvider()
				.getBeanFactory();

		final GenericWebApplicationContext webContext = new GenericWebApplicationContext(beanFactory);

		SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Object>() {
			public Object run() {
				webContext.refresh();
				return null;
			}
		});

		servletContextEvent.getServletContext().setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE,
				webContext);
	}

	public void contextDestroyed(final ServletContextEvent servletContextEvent) {
		// noop
	}

}
