package com.rsa.ims.components.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.ApplicationContext;
import org.springframework.context.access.ContextBeanFactoryReference;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Custom implementation of the Spring BeanFactoryLocator interface that loads Spring beans
 * according to wildcard file references. No other classes should make modifications that 
 * cause this class to operate improperly. This class is Spring-specific.
 *
 */
public class WildcardApplicationLoader implements BeanFactoryLocator {
	/** Array of default resource patterns. */
	private String[] resourcePatterns = new String[] { 
		"classpath*:/ims-components.xml", "classpath*:/rsa-components.xml" };
	
	/** BeanFactoryReference for the application core. */
	private BeanFactoryReference reference;
	
	/** Number of handed-out references not yet released. */
	private int users;
	
	/**
	 * Gets the resource patterns property.
	 * @return Returns the resource patterns.
	 */
	public String[] getResourcePatterns() {
		// Returns the stored array itself, so changing its elements changes the patterns used by a
		// later load.
		return resourcePatterns;
	}

	/**
	 * Sets the resource patterns.
	 * @param newPaths The resource patterns to set.
	 */
	public void setResourcePatterns(String[] newPaths) {
		// The array is stored without copying, unlike SimpleApplicationLoader.setPaths.
		resourcePatterns = newPaths;
	}
	
	/**
	 * Implementation of interface method. Locates the resources that should be added 
	 * to the bean factory.
	 * @param factoryKey The key that needs to be used to obtain the right factory 
	 * (ignored).
	 * @return A reference to a bean factory.
	 * @throws BeansException If needed.
	 * @see org.springframework.beans.factory.access.BeanFactoryLocator#useBeanFactory(java.lang.String)
	 */
	public BeanFactoryReference useBeanFactory(String factoryKey) throws BeansException {
		if (reference == null) {
			// The classpath*: patterns merge every matching file from all jars; a pattern with no
			// matches adds no beans. Built on demand, not synchronized.
			ApplicationContext context = new ClassPathXmlApplicationContext(getResourcePatterns());
			// If the context constructor throws, reference stays null and users is not counted.
			reference = new ContextBeanFactoryReference(context);
		}
		// Each wrapper keeps the context it was given, so releasing an old wrapper cannot close a
		// context built later.
		final BeanFactoryReference shared = reference;
		users++;
		return new BeanFactoryReference() {
			private boolean released;
			public BeanFactory getFactory() {
				return shared.getFactory();
			}
			public void release() {
				if (!released) {
					released = true;
					// The context is released only when the count reaches zero and it is still
					// current. Example: with two users, the first release leaves 1 and the second
					// releases the context.
					if (--users == 0 && reference == shared) {
						reference = null;
						shared.release();
					}
				}
			}
		};
	}

}
