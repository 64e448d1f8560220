/*
 * Checked exception for unregistering a URL no longer in the registry, such as a second
 * unregister.
 */
package com.rsa.ims.common.security.localjvmservice;

public class ServiceNotRegistered extends Exception {

	private static final long serialVersionUID = 20100815L;
	
	public ServiceNotRegistered(String service){
		super("Service not registered: " + service);
	}

}
