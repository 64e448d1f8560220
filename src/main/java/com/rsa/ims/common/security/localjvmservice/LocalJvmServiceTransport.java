package com.rsa.ims.common.security.localjvmservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of services that can be called by URL within the same JVM.
 * Service URLs must begin with localjvm://
 */
public final class LocalJvmServiceTransport {

	public static final String LOCALJVM_URL_PREFIX = "localjvm://";

	private static Map<String, LocalJvmService> registeredServiceHandlers = new ConcurrentHashMap<String, LocalJvmService>();

	private LocalJvmServiceTransport() {
		/**
		 * static only
		 */
	}

	
	/**
	 * Register a new local JVM service
	 * @param targetUrl - the URL that servers calling this service will need to specify to use it.  MUST start with 'localjvm://'.
	 * @param handler - the handler that will be invoked when this service is called
	 * @return a LocalJvmServiceReference that will let the registerer unregister the service
	 * @throws IllegalArgumentException doesn't start with localjvm://
	 * @throws IllegalArgumentException the service is already registered
	 */
	public static LocalJvmServiceReference registerService(String targetUrl, LocalJvmCallHandler handler) {
		// Null or non-prefixed URLs fail before the handler is checked.
		validate(targetUrl);

		if(handler == null){
			throw new IllegalArgumentException("callHandler argument is required");
		}
		
		// A duplicate URL is rejected and the existing registration stays in place.
		if (registeredServiceHandlers.containsKey(targetUrl))
			throw new IllegalArgumentException("Service already registered for URL: " + targetUrl);

		// The wrapper keeps the URL so the returned reference can unregister by it later.
		LocalJvmServiceWrapper service = new LocalJvmServiceWrapper(targetUrl, handler);
		registeredServiceHandlers.put(targetUrl, service);
		
		return new LocalJvmServiceReference(service);
	}
	
	/**
	 * Unregister a local JVM service
	 * @param wrapper
	 * @throws ServiceNotRegistered when this service is not currently registered
	 */
	static void unregisterService(LocalJvmServiceWrapper wrapper) throws ServiceNotRegistered {
		// remove returns null when no entry exists, which becomes ServiceNotRegistered.
		LocalJvmService service = registeredServiceHandlers.remove(wrapper.getServiceUrl());
		if(service == null){
			throw new ServiceNotRegistered(wrapper.toString());
		}
	}
	
	/**
	 * Locate (look up) a service using its URL value
	 * @param targetUrl
	 * @return the LocalJvmService object so you can call the various methods on it
	 * @throws IllegalArgumentException if targetUrl does not start with localjvm://
	 * @throws IllegalArgumentException if targetUrl is null
	 * @throws UnknownServiceUrlException is not currently a registered service
	 */
	public static LocalJvmService locateService(String targetUrl) throws UnknownServiceUrlException {
		validate(targetUrl);
		
		LocalJvmService service =  registeredServiceHandlers.get(targetUrl);
		
		if(service == null){
			throw new UnknownServiceUrlException(targetUrl);
		}
		
		return service;
	}
	
	
	private static void validate(String targetUrl) {
		
		// Reported as IllegalArgumentException rather than the NullPointerException startsWith
		// would throw.
		if(targetUrl == null){
			throw new IllegalArgumentException("serviceUrl argument is required");
		}
		
		if(!targetUrl.startsWith(LOCALJVM_URL_PREFIX)){
			throw new IllegalArgumentException("serviceUrl must begin with " + LOCALJVM_URL_PREFIX);
		}
	}

}
