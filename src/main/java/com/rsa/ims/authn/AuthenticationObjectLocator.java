package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.session.Session;

import java.util.Collection;

/**
 * Lookups used during authentication. COMPONENT_ID names the component.
 */
public interface AuthenticationObjectLocator {
	public static final String COMPONENT_ID = "AuthenticationObjectLocator";
	
	/**
	 * Gets the session with the specified session ID.
	 * @return the session, or null if the ID is invalid
	 */
	Session locateSessionIfValid(String sessionId);
	
	/**
	 * Gets the authenticators of a principal
	 */
	Collection locateAuthenticators(Principal principal);
	
	/**
	 * Gets the name of the security domain managing a principal
	 * @param sdGuid Guid of the security domain
	 */
	String locateSecurityDomainNameForLogging(GUID sdGuid);
	
	/**
	 * Gets the identity source with the specified GUID.
	 * @param idSrcGuid GUID of the identity source to get
	 * @return the IdentitySource object
	 * @throws AuthenticationException If the identity source can't be found
	 */
	IdentitySource locateIdentitySource(GUID idSrcGuid) throws AuthenticationException;
	
	/**
	 * Gets the configuration for the authentication system.
	 * @return the configuration
	 */
	AuthenticationConfig getConfig();
	
	/**
	 * Gets the collection of authenticators that can be used for auto-assignment.
	 * @return the collection of Authenticator objects
	 */
	Collection<Authenticator> locateAuthenticatorsForAutoAssignment();
	
	/**
	 * Default authenticator for the given identity source.
	 */
	Authenticator locateDefaultAuthenticator(IdentitySource idSource);
	
	/**
	 * Returns the collection of method names whose authenticators have passwords in the specified
	 * security domain or its parent SDs that contain the given password in the dictionary.
	 * 
	 * @return A collection of strings giving the names of the containing methods, or an empty collection
	 */
	Collection searchPasswordInDictionary(GUID sd, String password);
	
	/**
	 * Gets the security domain GUID associated with a principal
	 * @param principal the principal whose SD is to be resolved
	 * @return the GUID of the security domain, or GUID_ZERO if not found
	 */
	GUID getPrincipalSecurityDomain(Principal principal) throws AuthenticationException;
	
	/**
	 * Gets a list of all enabled authenticators
	 * @return list of Authenticator objects
	 */
	Collection getEnabledAuthenticators();
}
