package com.rsa.ims.components.spring;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

import org.springframework.beans.BeansException;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Subclass of {@link XmlWebApplicationContext} that ensures that application
 * refresh/initialization/destroy events are run within the context of the
 * system security context.
 * 
 * 
 */
public class SecurityAwareXmlWebApplicationContext extends
		XmlWebApplicationContext {
	/** Reference to the trace logger. */
	private static final TraceLog trace = 
		TraceLog.getTraceLogger(SecurityAwareXmlWebApplicationContext.class);

	/**
	 * Method for reloading the application context, ensuring that it is 
	 * executed with the proper Security Context.
	 * 
	 * @throws BeansException
	 *             In the event of application errors.
	 * @see org.springframework.web.context.support.XmlWebApplicationContext#refresh()
	 */
	@Override
	public void refresh() throws BeansException, IllegalStateException {
		// getServletContext() must already be set, or this throws before anything is logged.
		final String contextName = getServletContext().getServletContextName();
		
		trace.log(Level.INFO, "Refreshing web application context [" + contextName + "]");
		System.out.println("Refreshing web application context [" + contextName + "]");
		try {
			// The superclass refresh runs inside the privileged action so that beans get system
			// rights.
			SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
				public Object run() {
					SecurityAwareXmlWebApplicationContext.super.refresh();
					return null;
				}
			});
			
			trace.log(Level.INFO, "Web application context [" + contextName + "] refreshed");
			// Standard output says "initialized" where the trace log says "refreshed"; both mean
			// the refresh succeeded.
			System.out.println("Web application context [" + contextName + "] initialized");
		} catch (final RuntimeException e) {
			trace.log(Level.FATAL, 
				"Failed to refresh web application context [" + contextName + "]", e);
			// The same exception is rethrown after logging, so the web container still sees the
			// startup failure.
			throw e;
		}
	}
	
	/**
	 * Overriden method for closing the application context within the system
	 * security context.
	 * @see org.springframework.web.context.support.XmlWebApplicationContext#close()
	 */
	@Override
	public void close() {
		// Shutdown callbacks run as the system subject, the same as refresh.
		SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
			public Object run() {
				SecurityAwareXmlWebApplicationContext.super.close();
				return null;
			}
		});
	}
}
