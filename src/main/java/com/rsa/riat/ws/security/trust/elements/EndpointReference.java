package com.rsa.riat.ws.security.trust.elements;

import com.rsa.riat.ws.security.trust.WSTrustException;

import java.net.URI;

/**
 * Endpoint reference reduced to a single address URI.
 */
public interface EndpointReference {

	// Represents some sort of an object url
	/**
	 * getRefAddress method returns the address
	 * 
	 * @return URI
	 */
	public URI getRefAddress();

	/**
	 * setRefAddress method sets the address
	 * 
	 * @param refAddress
	 */
	public void setRefAddress(URI refAddress) throws WSTrustException;
}
