package com.rsa.ims.common;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;

/**
 * ClassInitializer
 * This class is a Spring configuration object to allow init-block classes to
 * be loaded at a very specific time, during Spring initialization.
 */
public class ClassInitializer implements InitializingBean {

	/// <-- Member Variables -->
	private List<String> classes;
	
	/// <-- InitializingBean implementation -->
	/**
	 * @throws ClassNotFoundException
	 */
	public void afterPropertiesSet() throws ClassNotFoundException {
		// A null list is a no-op, and an unknown name fails bean initialisation with
		// ClassNotFoundException.
		if ( classes != null ) {
			for ( String cls : classes ) {
				// Loading the class runs its static initializer
				Class.forName(cls);
			}
		}		
	}
	
	/**
	 * @param classes
	 *            the classes to set
	 */
	public void setClasses(List<String> classes) {
		this.classes = classes;
	}

}
