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
 * Subclass of ClassPathXmlApplicationContext that ensures that application 
 * refresh/initialization/destroy events are run within the context of the 
 * system security context.
 *
 */
public class SecurityAwareClassPathXmlApplicationContext extends
		ClassPathXmlApplicationContext {
	/** Reference to the trace logger. */
	private static final TraceLog trace = 
		TraceLog.getTraceLogger(SecurityAwareClassPathXmlApplicationContext.class);

	/**
	 * Constructor.
	 * @param configLocation The location of a configuration file.
	 * @throws BeansException In the event of application errors.
	 */
	public SecurityAwareClassPathXmlApplicationContext(String configLocation)
			throws BeansException {
		// With a single location, ClassPathXmlApplicationContext refreshes at once, so
		// construction goes through the overridden refresh.
		super(configLocation);
	}

	/**
	 * Constructor.
	 * @param configLocations String array containing the path to one or more 
	 * configuration files.
	 * @throws BeansException In the event of application errors.
	 */
	public SecurityAwareClassPathXmlApplicationContext(String[] configLocations)
			throws BeansException {
		super(configLocations);
	}

	/**
	 * Constructor.
	 * @param configLocations String array containing the path to one or more
	 * configuration files.
	 * @param refresh A boolean indicating whether or not the application context 
	 * should be refreshed once it has been created.
	 * @throws BeansException In the event of application errors.
	 */
	public SecurityAwareClassPathXmlApplicationContext(String[] configLocations,
			boolean refresh) throws BeansException {
		// When refresh is false, the caller must call refresh() later to load beans.
		super(configLocations, refresh);
	}

	/**
	 * Constructor.
	 * @param configLocations String array containing the path to one or more 
	 * configuration files.
	 * @param parent The parent application context associated with the application 
	 * context created from the file(s) listed in the previous parameter.
	 * @throws BeansException In the event of application errors.
	 */
	public SecurityAwareClassPathXmlApplicationContext(String[] configLocations,
			ApplicationContext parent) throws BeansException {
		super(configLocations, parent);
	}

	/**
	 * Constructor.
	 * @param configLocations String array containing the path to one or more 
	 * configuration files.
	 * @param refresh A boolean indicating whether or not the application context 
	 * should be refreshed once it has been created.
	 * @param parent The parent application context associated with the application 
	 * context created from the file(s) listed in the first parameter.
	 * @throws BeansException In the event of application errors.
	 */
	public SecurityAwareClassPathXmlApplicationContext(String[] configLocations,
			boolean refresh, ApplicationContext parent) throws BeansException {
		super(configLocations, refresh, parent);
	}
	
	/**
	 * Post-process the bean factory being used to allow raw injection of wrapped beans.
	 * @param beanFactory The bean factory being used.
	 * @throws BeansException In case of errors that must cause context startup to fail.
	 */
	protected void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		((AbstractAutowireCapableBeanFactory)beanFactory).setAllowRawInjectionDespiteWrapping(true);
	}

	/**
	 * Method for refreshing the application context within the system security context.
	 * @throws BeansException In the event of application errors.
	 * @see org.springframework.context.support.ClassPathXmlApplicationContext#refresh()
	 */
	@Override
	public void refresh() throws BeansException, IllegalStateException {
		// The location list is joined only for the log messages, for example ["a.xml", "b.xml"]
		// gives "a.xml, b.xml". A null location array here would throw a NullPointerException.
		String[] paths = getConfigLocations();
		StringBuilder buf = new StringBuilder();
		for (String path : paths) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			buf.append(path);
		}
		final String logMsg = buf.toString();
		
		trace.log(Level.INFO, "Refreshing application context from ["
			+ logMsg + "]");
		
		// The message also goes to standard output, so it appears even where trace logging is not
		// set up.
		System.out.println("Refreshing application context from [" + logMsg + "]");
		
		try {
			// Loading runs as the system subject, so bean constructors and init methods get system
			// rights whatever the caller's.
			SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
				public Object run() {
					SecurityAwareClassPathXmlApplicationContext.super.refresh();
					return null;
				}
			});
			trace.log(Level.INFO, "Application context from [" + logMsg
				+ "] refreshed");
			System.out.println("Application context from [" + logMsg + "] refreshed");
		} catch (final RuntimeException e) {
			trace.log(Level.FATAL, "Failed to refresh application context from ["
				+ logMsg + "]", e);
			throw e;
		}
	}
	
	/**
	 * Overriden method for closing the application context within the system
	 * security context.
	 * @see org.springframework.context.support.ClassPathXmlApplicationContext#close()
	 */
	@Override
	public void close() {
		// Bean destroy callbacks also run as the system subject, the same as during loading.
		SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
			public Object run() {
				SecurityAwareClassPathXmlApplicationContext.super.close();
				return null;
			}
		});
	}	
}
