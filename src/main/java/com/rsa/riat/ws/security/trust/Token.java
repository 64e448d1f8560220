package com.rsa.riat.ws.security.trust;

/**
 * A security token carried in a WS-Trust or WS-Security element: its type URI and the value that
 * the type tells how to read.
 */
public interface Token {

	/**
	 * getType method returns the URI naming the kind of token
	 * 
	 * @return String
	 */
	public String getType();

	/**
	 * getTokenValue method returns the token itself, to be cast according to getType
	 * 
	 * @return Object
	 */
	public Object getTokenValue();
}
