package com.rsa.ims.components.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.beans.factory.access.BootstrapException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.access.ContextBeanFactoryReference;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Simple implementation of the Spring BeanFactoryLocator interface that loads Spring beans
 * according to the resource paths supplied. No other classes should make modifications that 
 * cause this class to operate improperly. This class is Spring-specific.
 *
 */
public class SimpleApplicationLoader implements BeanFactoryLocator {
	/** Flag indicating whether we are using a file system app context loader. */
	private boolean usingFilesystem = false;
	
	/** Array of paths to spring configuration files. */
	private String[] paths;
	
	/** BeanFactoryReference for the application core. */
	private BeanFactoryReference reference;
	
	/**
	 * Getter for property 'using file system'.
	 * @return TRUE if we are using the file system loader.
	 */
	public boolean isUsingFilesystem() {
		return usingFilesystem;
	}
	
	/**
	 * Setter for property 'using file system'.
	 * @param usingFilesystem TRUE if we are using the file system application context loader.
	 */
	public void setUsingFilesystem(boolean usingFilesystem) {
		this.usingFilesystem = usingFilesystem;
	}
	
	/**
	 * Gets the configuration paths property.
	 * @return Returns the configuration paths.
	 */
	public String[] getPaths() {
		// This returns the internal array itself, not a copy, unlike setPaths.
		return paths;
	}

	/**
	 * Sets the configuration paths, copying the given array.
	 * @param newPaths The configuration paths to set.
	 */
	public void setPaths(String[] newPaths) {
		// The array is copied, so later changes to the caller's array do not change the paths used
		// for loading.
		if (newPaths != null) {
			this.paths = new String[newPaths.length];
			System.arraycopy(newPaths, 0, this.paths, 0, newPaths.length);
		} else {
			this.paths = null;
		}
	}
	
	/**
	 * Implementation of operative method. Locates the spring beans and loads them.
	 * @param factoryKey The factory key (ignored).
	 * @return A bean factory reference.
	 * @throws BeansException If an error occurs when locating the beans.
	 * @see org.springframework.beans.factory.access.BeanFactoryLocator#useBeanFactory(java.lang.String)
	 */
	public BeanFactoryReference useBeanFactory(String factoryKey)
			throws BeansException {
		// The context is built once and cached; the factory key is ignored, so every key shares
		// one context. Access is not synchronized.
		if (reference == null) {
			reference = new ContextBeanFactoryReference((ApplicationContext)loadBeanFactory());
		}
		return reference;
	}
	
	/**
	 * Method to load the initial bean factory.
	 * @return The BeanFactory to be used.
	 */
	protected BeanFactory loadBeanFactory() {
		// A null or empty path list fails with BootstrapException, which
		// SpringComponentManagerImpl.initialize turns into a ComponentInitializationException.
		String[] paths = getPaths();
		
		if (paths != null && paths.length != 0) {
			// The flag chooses whether the paths are read as file system paths or as class path
			// resources.
			if (usingFilesystem) {
				return new FileSystemXmlApplicationContext(paths);
			} else {
				return new ClassPathXmlApplicationContext(paths);
			}
		} else {
			throw new BootstrapException("No bean definitions supplied");
		}
	}
}
