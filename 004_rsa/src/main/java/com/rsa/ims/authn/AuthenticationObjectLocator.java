package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.session.Session;

import java.util.Collection;
import java.util.Set;

/*

    * Public Interface between the Admin System and the Authentication service.

 */

public interface AuthenticationObjectLocator {

	/**
	 * This is the registry key for the locator component.
	 */
	public static final String COMPONENT_ID = "AuthenticationObjectLocator";
	
	/**
	 * This returns null instead of a session when the id does not resolve to a valid one.
	 */
	public Session locateSessionIfValid(String sessionId);
	
	public Set<Authenticator> locateAuthenticators( Principal principal);
	
	/**
	 * Used to lookup the Sec Domain Name when auditing an actionm so that the sec dom can be connected to the log entry
	 * If this action cant be connected to a sec dom, null is returned (ie Lockbox)
	 * Must supply a guid.. but can supply a null value and this will return null
	 */
	public String locateSecurityDomainNameForLogging(GUID securityDomainGuid);


   /**
    * Returns an IdentitySource or null.
    * @param idSrcId
    * @return IdentitySource
    * @throws AuthenticationException
    */
   public IdentitySource locateIdentitySource(GUID idSrcId)
      throws AuthenticationException;


   /**
    * Returns an IdentitySource or null; Returns default regardless of domain enablement status.
    * @param idSrcId
    * @return IdentitySource
    * @throws AuthenticationException
    */
   public IdentitySource locateAdminIdentitySource(GUID idSrcId)
      throws AuthenticationException;

    /**
     * Returns all identity sources.
     * @return Collection<IdentitySource>
     */
    public Collection<IdentitySource> getIdentitySources();


    /**
     *
     * @return AuthenticationConfig
     */
    public AuthenticationConfig getConfig();

    public Collection <Authenticator> locateAuthenticatorsForAutoRegAssignment();

    public Authenticator locateDefaultAuthenticator(IdentitySource identitySource);

	/**
	 * The returned collection holds the dictionary entries the password matched, and an empty
	 * result means no match.
	 */
	public Collection<String> searchPasswordInDictionary(GUID securityDomGuid, String password);

	public GUID getPrincipalSecurityDomain(Principal principal) throws AuthenticationException;

    public Collection <Authenticator> getEnabledAuthenticators();

    /**
     * Only authenticators whose types are set in enabledTypes are returned.
     */
    public Set<Authenticator> getConfiguredAuthenticators(AuthenticatorBitSet enabledTypes);
}
