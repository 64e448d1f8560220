/*
 * Lazily builds one Spring application context from configured XML paths and hands it out as a
 * bean factory reference. The usingFilesystem flag selects whether paths are read from the file
 * system or the class path. The first useBeanFactory call loads the context, and later calls
 * return that same reference whatever key is passed. The flag and paths therefore must be set
 * before that first call.
 */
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

public class SimpleApplicationLoader implements BeanFactoryLocator {

	// Field

	private boolean usingFilesystem = false;

	private String[] paths;

	private BeanFactoryReference reference;

	// Property Accessors

	public boolean isUsingFilesystem() {
		return usingFilesystem;
	}

	public void setUsingFilesystem(final boolean useFilesystem) {
		this.usingFilesystem = useFilesystem;
	}

	public String[] getPaths() {
		return paths;
	}

	/**
	 * The caller's array is copied, so later changes to it do not alter the paths; getPaths
	 * returns the internal copy itself.
	 */
	public void setPaths(final String[] contextPaths) {
		if (contextPaths != null) {
			this.paths = new String[contextPaths.length];
			System.arraycopy(contextPaths, 0, paths, 0, contextPaths.length);
		} else {
			this.paths = null;
		}
	}

	// API Implementation

	/**
	 * @see org.springframework.beans.factory.access.BeanFactoryLocator#useBeanFactory(java.lang.String)
	 */
	public BeanFactoryReference useBeanFactory(final String bmDescriptor) throws BeansException {
		if (reference == null) {
			// The cast holds because both branches of loadBeanFactory create application contexts.
			reference = new ContextBeanFactoryReference((ApplicationContext) loadBeanFactory());
		}
		return reference;
	}

	// Protected Helper Methods

	protected BeanFactory loadBeanFactory() {
		final String[] contextPaths = getPaths();
		// A null or empty path list fails with BootstrapException before any context is created.
		if (contextPaths == null || contextPaths.length == 0) {
			throw new BootstrapException("No bean definitions supplied");
		}
		if (usingFilesystem) {
			return new FileSystemXmlApplicationContext(contextPaths);
		} else {
			return new ClassPathXmlApplicationContext(contextPaths);
		}
	}

}
