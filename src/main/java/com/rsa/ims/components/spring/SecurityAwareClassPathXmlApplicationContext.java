/*
 * Loads a Spring context from class path XML files and runs both refresh and close as the system
 * subject, so bean creation and destruction happen with system privileges. Refresh joins the
 * config locations into one string and logs it to the trace log and standard output. It then times
 * the superclass refresh and logs the elapsed time. A runtime failure is logged as fatal and
 * rethrown unchanged. The bean factory is also set to allow raw injection even when a bean ends up
 * wrapped. getDuration is shared with the web context variant.
 */
package com.rsa.ims.components.spring;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractAutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Class path XML application context that refreshes and closes under the system security context and allows raw
 * injection of beans even when they end up wrapped.
 */
public class SecurityAwareClassPathXmlApplicationContext extends ClassPathXmlApplicationContext {

	/** Logger */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SecurityAwareClassPathXmlApplicationContext.class);

	/**
	 * @see org.springframework.context.support.ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(java.lang.String)
	 */
	public SecurityAwareClassPathXmlApplicationContext(final String configLocation) throws BeansException {
		// The superclass refreshes at once here, and that refresh is the overridden one below, so
		// it also runs as the system subject and is logged.
		super(configLocation);
	}

	/**
	 * @see org.springframework.context.support.ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(java.lang.String[])
	 */
	public SecurityAwareClassPathXmlApplicationContext(final String[] configLocations) throws BeansException {
		super(configLocations);
	}

	/**
	 * @see org.springframework.context.support.ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(java.lang.String[],
	 *      boolean)
	 */
	public SecurityAwareClassPathXmlApplicationContext(final String[] configLocations, final boolean refresh)
			throws BeansException {
		// With refresh false nothing loads until refresh() is called explicitly.
		super(configLocations, refresh);
	}

	/**
	 * @see org.springframework.context.support.ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(java.lang.String[],
	 *      org.springframework.context.ApplicationContext)
	 */
	public SecurityAwareClassPathXmlApplicationContext(final String[] configLocations,
			final ApplicationContext parent) throws BeansException {
		super(configLocations, parent);
	}

	/**
	 * @see org.springframework.context.support.ClassPathXmlApplicationContext#ClassPathXmlApplicationContext(java.lang.String[],
	 *      boolean, org.springframework.context.ApplicationContext)
	 */
	public SecurityAwareClassPathXmlApplicationContext(final String[] configLocations, final boolean refresh,
			final ApplicationContext parent) throws BeansException {
		super(configLocations, refresh, parent);
	}

	/**
	 * Overrides super class to allow injection of Proxy objects regardless if it is wrappable or not
	 */
	@Override
	protected void postProcessBeanFactory(final ConfigurableListableBeanFactory beanFactory) throws BeansException {
		((AbstractAutowireCapableBeanFactory) beanFactory).setAllowRawInjectionDespiteWrapping(true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.context.support.AbstractApplicationContext#refresh()
	 */
	@Override
	public void refresh() throws BeansException, IllegalStateException {
		final String[] configs = this.getConfigLocations();
		final StringBuilder builder = new StringBuilder();
		// Locations are joined with a comma and space, e.g. a.xml and b.xml become "a.xml, b.xml".
		for (final String location : configs) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(location);
		}
		final String config = builder.toString();
		TRACE_LOG.log(Level.INFO, "Refreshing application context from [" + config + "]");
		System.out.println("Refreshing application context from [" + config + "]");
		final long start = System.currentTimeMillis();
		try {
			// The qualified super call is needed because inside the anonymous PrivilegedAction a
			// plain super would refer to that class, not this context.
			SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
				public Object run() {
					SecurityAwareClassPathXmlApplicationContext.super.refresh();
					return null;
				}
			});
			// The duration is measured only on success; the failure path logs without any timing.
			final String duration = getDuration(start);
			TRACE_LOG.log(Level.INFO, "Application context from [" + config + "] refreshed in " + duration);
			System.out.println("Application context from [" + config + "] refreshed in " + duration);
		} catch (RuntimeException e) {
			TRACE_LOG.log(Level.FATAL, "Failed to refresh application context from [" + config + "]", e);
			throw e;
		}
	}

	/**
	 * @param start
	 * @return formatted duration
	 */
	static String getDuration(final long start) {
		// Elapsed wall-clock milliseconds since start.
		final long duration = System.currentTimeMillis() - start;
		// Below one second the raw count is shown, e.g. 850 gives "850 milliseconds".
		if (duration < 1000) {
			return new StringBuilder().append(duration).append(" milliseconds").toString();
		} else {
			// From one second up, the result is whole seconds plus a zero-padded three-digit
			// fraction. For example, 2050 gives "2.050 seconds", while 3000 gives "3 seconds"
			// because a zero remainder drops the fraction.
			final long millis = (duration % 1000);
			String millisVal = "";
			if (millis > 0) {
				millisVal = String.format(".%03d", millis);
			}
			return new StringBuilder().append(duration / 1000).append(millisVal).append(" seconds").toString();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.springframework.context.support.AbstractApplicationContext#close()
	 */
	@Override
	public void close() {
		// Close, including destruction of singleton beans, also runs as the system subject.
		SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
			public Object run() {
				SecurityAwareClassPathXmlApplicationContext.super.close();
				return null;
			}
		});
	}

}
