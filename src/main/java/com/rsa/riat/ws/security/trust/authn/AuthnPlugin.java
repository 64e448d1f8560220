package com.rsa.riat.ws.security.trust.authn;

import com.rsa.riat.core.CoreException;

/**
 * Optional interface to provide a very loose coupling to authentication
 * logic.  This is one <i>suggestion</i> of a way to possibly 
 * have a generic interface to plug into token service.  
 * 
 * This iface would typically be implemented as a spring bean having the 
 * implemented code force cast objects in the authContext and return an instance of AuthnInfo
 */
public interface AuthnPlugin {
	/**
	 * Returns what was learned about the user; failures should be thrown as CoreException,
	 * typically AuthnPluginException.
	 */
	public AuthnInfo authenticate(AuthnRequest request) throws CoreException;

}
