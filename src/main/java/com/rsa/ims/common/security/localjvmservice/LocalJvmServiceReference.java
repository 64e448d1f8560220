package com.rsa.ims.common.security.localjvmservice;

/**
 * A reference to a LocalJvmService
 */
public class LocalJvmServiceReference {
	
	private final LocalJvmServiceWrapper service;
	
	/**
	 * for internal use only, should never be constructed directly
	 * @param service
	 */
	LocalJvmServiceReference(LocalJvmServiceWrapper service){
		this.service = service;
	}
	
	/**
	 * Unregister this service
	 * @throws {@link ServiceNotRegistered} when this service is not currently registered
	 */
	public void unregisterService() throws ServiceNotRegistered {
		// Removes the registration by this service's URL; calling it again throws
		// ServiceNotRegistered because the entry is already gone.
		LocalJvmServiceTransport.unregisterService(service);
	}
	
	@Override
	public String toString() {
		return "LocalJvmServiceReference[service=" + service + ']';
	}

}
