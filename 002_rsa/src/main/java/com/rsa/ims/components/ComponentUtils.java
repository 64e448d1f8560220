package com.rsa.ims.components;

import com.rsa.ims.components.spring.SpringComponentManagerImpl;

import org.springframework.context.access.ContextSingletonBeanFactoryLocator;

/**
 * Utility class for finding the component provider and getting beans.
 *
 */
public final class ComponentUtils {
	/**
	 * Reference to the component manager instance.
	 */
	private static ComponentManager instance = null;

	/**
	 * Prevent instantiation.
	 */
	private ComponentUtils() {
	}

	/**
	 * Method to set the provider to be used by the component utils.
	 * @param cmgr The component manager.
	 */
	public static void setProvider(ComponentManager cmgr) {
		// No synchronization, so a provider set here may race with the lazy creation in
		// getValidInstance. Passing null makes the next getBean build the default Spring provider
		// again.
		instance = cmgr;
	}

	/**
	 * Method to get the current component provider being used by this
	 * application.
	 * @return A component manager instance.
	 */
	public static ComponentManager getProvider() {
		// This can return null before any getBean call, because this getter never triggers lazy
		// creation; RSAContextLoaderListener relies on that null check.
		return instance;
	}

	/**
	 * Method to retrieve a bean by name through the component provider.
	 * @param beanName Name of the bean to retrieve.
	 * @return The bean matching the given name.
	 */
	public static Object getBean(String beanName) {
		return getValidInstance().getBean(beanName);
	}

	/**
	 * Method to retrieve a bean by type through the component provider.
	 * @param <T> The class for the desired type.
	 * @param clazz The class for the desired type.
	 * @return A bean of the desired type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(Class<T> clazz) {
		return (T) getValidInstance().getBean(clazz);
	}

	/**
	 * Release the component provider.
	 */
	public static synchronized void close() {
		// Closing twice is harmless, because the second call finds instance already null.
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/**
	 * Helper method to return a valid component manager instance.
	 * @return The component manager instance.
	 */
	private static synchronized ComponentManager getValidInstance() {
		// The Spring provider is built on first use under the class lock, so concurrent first
		// callers share one instance. After close() the next call builds a fresh one.
		if (instance == null) {
			SpringComponentManagerImpl smgr = new SpringComponentManagerImpl();
			// The factory key "ims" is looked up through Spring's context singleton locator, so
			// every caller in the same class loader shares the same context.
			smgr.setBeanFactory(ContextSingletonBeanFactoryLocator.getInstance().useBeanFactory("ims"));
			instance = smgr;
		}
		return instance;
	}

}
