/*
 * Web application counterpart of the class path context: the XML web context's refresh and close
 * both run as the system subject. Refresh names itself by the servlet context's display name and
 * logs the start and elapsed time to the trace log and standard output, using the class path
 * context's duration formatter. Any runtime failure is logged as fatal and then rethrown. Unlike
 * the class path context, it leaves the factory's raw injection setting unchanged.
 */
package com.rsa.ims.components.spring;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

import org.springframework.beans.BeansException;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * XML web application context that refreshes and closes under the system security context.
 */
public class SecurityAwareXmlWebApplicationContext extends XmlWebApplicationContext {
	/** Logger */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SecurityAwareXmlWebApplicationContext.class);

	/**
	 * Load/Reload the application context under the system {@link SecurityContext}.
	 *
	 * @see org.springframework.context.support.AbstractRefreshableApplicationContext#refresh()
	 */
	@Override
	public void refresh() throws BeansException, IllegalStateException {
		// The servlet context must be set before refresh; with no display name configured the name
		// is null and prints as "null".
		final String name = getServletContext().getServletContextName();
		TRACE_LOG.log(Level.INFO, "Refreshing web application context [" + name + "]");
		System.out.println("Refreshing web application context [" + name + "]");
		final long start = System.currentTimeMillis();
		try {
			SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
				public Object run() {
					SecurityAwareXmlWebApplicationContext.super.refresh();
					return null;
				}
			});
			final String duration = SecurityAwareClassPathXmlApplicationContext.getDuration(start);
			TRACE_LOG.log(Level.INFO, "Web application context [" + name + "] refreshed in " + duration);
			System.out.println("Web application context [" + name + "] refreshed in " + duration);
		} catch (RuntimeException e) {
			TRACE_LOG.log(Level.FATAL, "Failed to refresh web application context [" + name + "]", e);
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.context.support.AbstractApplicationContext#close()
	 */
	@Override
	public void close() {
		SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
			public Object run() {
				SecurityAwareXmlWebApplicationContext.super.close();
				return null;
			}
		});
	}

}
