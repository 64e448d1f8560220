/*
 * Registry entry binding a localjvm URL to its call handler; the transport stores it under that
 * URL and removes it by the same URL.
 */
package com.rsa.ims.common.security.localjvmservice;

/**
 * Actual impl
 */
class LocalJvmServiceWrapper implements LocalJvmService {

	private final String serviceUrl;
	private final LocalJvmCallHandler callHandler;
	
	
	LocalJvmServiceWrapper(String serviceUrl, LocalJvmCallHandler callHandler){
		this.serviceUrl = serviceUrl;
		this.callHandler = callHandler;
	}
	
	
	@Override
	public byte[] call(byte[] input) throws Exception {
		// Delegates directly, so any exception from the handler reaches the caller unchanged.
		return callHandler.call(input);
	}

	
	String getServiceUrl() {
		return serviceUrl;
	}

	@Override
	public String toString() {
		return "LocalJvmService [serviceUrl=" + serviceUrl + ", callHandler="
				+ callHandler + ']';
	}

}
