/*
 * Gives authentication code one place to find sessions, authenticators, identity sources, security
 * domain names, configuration and password dictionary matches, each by delegating to an object
 * injected through a setter. Authenticator reads run through SecurityContext.doAsSystem as the
 * system subject, and their checked failures become SystemException. Identity source lookups
 * follow a runtime source redirect. getPrincipalSecurityDomain falls back to the identity source's
 * domain only when auto-registration is enabled. Each collaborator must be set before the lookup
 * that uses it is called.
 */
package com.rsa.ims.authn.impl;

import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.AuthenticationConfigLocator;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.dal.PasswordDictionaryAccess;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final public class AuthenticationObjectLocatorImpl implements AuthenticationObjectLocator
{

    
	// =========================
    // Instance Fields
    // =========================
    
    /*
     * SessionManager object
     */
    private SessionManager sessionManager;
	
	/*
	 * AuthenticatorAdministration object
	 */
	private AuthenticatorAdministration authenticatorAdministration;
	
	/*
	 * IdentitySourceAdministration object
	 */
	private IdentitySourceAdministration identitySourceAdministration;
	
	/*
	 * SecurityDomainAdministration object
	 */
	private SecurityDomainAdministration securityDomainAdministration;
	
	/*
	 * AuthenticationConfigLocator object
	 */
	private AuthenticationConfigLocator authenticationConfigLocator;

	/*
	 * PasswordDictionaryAccess object
	 */
	private PasswordDictionaryAccess passwordDictionaryAccess;
	
	/*
	 * Privileged actions
	 */
	private PrivilegedExceptionAction<List<Authenticator>> getAuthenticatorsAction =
			new PrivilegedExceptionAction<List<Authenticator>>() {
			    // Kept as a field and reused by getEnabledAuthenticators; it reads
			    // authenticatorAdministration only when run, so the setter may come after
			    // construction.
			    public List<Authenticator> run() throws Exception {
			    	return authenticatorAdministration.getEnabledAuthenticators();
			    }
			};    
	    
	// =========================
	// Setter Methods
	// =========================
	
	public void setSessionManager(final SessionManager sessionManager)
    {
        this.sessionManager = sessionManager;
    }
    
	public void setAuthenticatorAdministration(final AuthenticatorAdministration administration) {
		this.authenticatorAdministration = administration;
	}

	public void setIdentitySourceAdministration(final IdentitySourceAdministration administration) {
		this.identitySourceAdministration = administration;
	}

	public void setSecurityDomainAdministration(final SecurityDomainAdministration administration) {
		this.securityDomainAdministration = administration;
	}

	public void setPasswordDictionaryAccess(PasswordDictionaryAccess passwordDictionaryAccess)
    {
        this.passwordDictionaryAccess = passwordDictionaryAccess;
    }
	
    /**
     * Returns null for a null id, for an id the manager does not find, and for a session that is
     * no longer valid; callers cannot tell these cases apart.
     */
    public Session locateSessionIfValid(final String sessionId) {
        Session session = null;
        if (sessionId != null)
        {
            session = sessionManager.findSession(sessionId);
            if ((session != null) && (!session.isValid())) 
            {
                session = null;
            }
        }
        return session;
    }

	public Collection searchPasswordInDictionary(GUID guid, String password)
	{
        Collection weakPasswords = null;

        // The dictionary access result is returned unchanged.
        weakPasswords = passwordDictionaryAccess.searchPasswordInDictionary(guid, password);

        return weakPasswords;
	}

	/** 
	 * @see com.rsa.ims.authn.AuthenticationObjectLocator#locateAuthenticators(com.rsa.ims.admin.Principal)
	 */
	public Collection<Authenticator> locateAuthenticators(final Principal principal) {
		// A null principal is refused with an unchecked IllegalArgumentException rather than an
		// AuthenticationException.
		if (principal == null) {
			throw new IllegalArgumentException("principal cannot be null");
		} 
		Collection<Authenticator> authenticators = null;
		final AuthenticatorBitSet authenticatorBitset = principal.getAuthenticators();
		// A principal with no bitset gets null rather than an empty list. Otherwise there is one
		// entry per set bit; for example, bits 0 and 3 give two lookups.
		if (authenticatorBitset != null) {
			final int[] setBitIndices = authenticatorBitset.getSetBits();
			authenticators = new ArrayList<Authenticator>();
			for (int i=0; i < setBitIndices.length; i++) {
				// Each index is a separate system-level lookup, and one failure aborts the whole
				// result with SystemException.
				final Authenticator lthAuthenticator = getAuthenticatorByBitIndex( setBitIndices[i]);
				authenticators.add( lthAuthenticator );
			}
		}
		return authenticators;
	}

	/** 
	 * @see com.rsa.ims.authn.AuthenticationObjectLocator#locateAuthenticatorsForAutoAssignment
	 */
	public Collection locateAuthenticatorsForAutoAssignment() {
		// Candidates for auto-assignment are exactly the enabled authenticators.
		return getEnabledAuthenticators();
	}
	
	public Authenticator locateDefaultAuthenticator(final IdentitySource identitySource) {
		return authenticatorAdministration.trustedGetDefaultAuthenticator(identitySource);
	}
	
	public String locateSecurityDomainNameForLogging(final GUID domainGuid) {	
		String securityDomainName = null;
		try {
			// A missing domain yields null, so logging can go on without a name.
			securityDomainName = securityDomainAdministration.getSecurityDomainName(domainGuid);
		} catch (final DataNotFoundException dataNotFoundException) {
			// Returning null.
			securityDomainName = null;
		} 
		return securityDomainName;
	}
	
	public IdentitySource locateIdentitySource(final GUID identitySourceGuid) throws AuthenticationException {
		if (identitySourceGuid == null) {
            throw new AuthenticationException("identity source cannot be null");
        } 
        try {
			// Follows the runtime source one step only. It returns the runtime source when one is
			// set, otherwise the source asked for.
			IdentitySource identitySource = identitySourceAdministration.trustedLookup(identitySourceGuid);
			
			/*
			 * If a runtime source exists, we may have wanted that guid earlier in the process.
			 */
			final GUID runtimeSourceGuid = identitySource.getRuntimeSource();
			if (runtimeSourceGuid != null) {
				identitySource = identitySourceAdministration.trustedLookup(runtimeSourceGuid);
			}

			return identitySource;
		} catch (final DataNotFoundException dataNotFoundException) {
			// A not-found result from either lookup becomes the same AuthenticationException,
			// without the original cause.
			throw new AuthenticationException("Unable to locate identity source.");
		} 
	}
	
	public GUID getPrincipalSecurityDomain(final Principal principal) throws AuthenticationException {
		
		// If the securityDomain field is populated use that.
		GUID securityDomain = principal.getSecurityDomain();
		// Otherwise, it will be one protected by the IdentitySource if one exists for auto-registration.
		if (securityDomain == null) {
			// If it's a registration request, it's made with an incomplete Principal because the 
			// security domain and/or user id is not yet known.
			if (principal.isRegistrationFlag()) {
				throw new AuthenticationException("Unable to locate principal's security domain");
			}
			// If it's not a registration request but auto-registration isn't enabled, then this is
			// a normal GET method, policy request, etc.
			if (!getConfig().isPrincipalAutoRegEnabled()) {
				throw new AuthenticationException("Unabled to locate principal's security domain");
			}
			// Otherwise, we try a system get on the identity source.
            final IdentitySource identitySource = locateIdentitySource(principal.getIdentitySource());
            // locateIdentitySource may itself throw AuthenticationException for a null or unknown
            // source; that exception propagates from here.
            securityDomain = identitySource.getSecurityDomainGuid();
        }
		return securityDomain;
	}
	
    public void setAuthenticationConfigLocator(final AuthenticationConfigLocator locator)
    {
        this.authenticationConfigLocator = locator;
    }
	
	public AuthenticationConfig getConfig() {
		// Asks the locator on every call; nothing is cached here.
		return this.authenticationConfigLocator.getConfig();
	}
	
	public Collection getEnabledAuthenticators() {
	    Collection authenticators = null;
		try {
			// Runs the shared field action as the system subject.
			authenticators = (Collection)SecurityContext.doAsSystem(getAuthenticatorsAction);
		}
		catch (InsufficientPrivilegeException ipe) {
		    throw new SystemException("Authn authenticator retrieval error: Permission denied to access authenticators." , ipe); 
		}
		catch (SystemException se) {
			// Rethrown as is, so the broad catch below does not wrap it a second time.
			throw se;
		}
		catch (Exception e) {
		    throw new SystemException("Authn authenticator retrieval error: Unexpected exception retrieiving configuration data.", e);
		}
		return authenticators;
	}


	// Get a single authenticator by bit index
    public Authenticator getAuthenticatorByBitIndex(final int bitIndex) {
        Authenticator authenticator = null;
        try {
            authenticator = 
                SecurityContext.doAsSystem(new PrivilegedExceptionAction<Authenticator>() {
                public Authenticator run() throws Exception {
                    // bitIndex is final, so the anonymous action can capture it.
                    return authenticatorAdministration.getAuthenticator(bitIndex);
                }
            });
        }
        catch (InsufficientPrivilegeException ipe) {
            throw new SystemException("Authn authenticator retrieval error: Permission denied to access authenticators." , ipe); 
        }
        catch (SystemException se) {
            throw se;
        }
        catch (Exception e) {
            throw new SystemException("Authn authenticator retrieval error: Unexpected exception retrieiving authenticator.", e);
        }
        return authenticator;
    }
    
}
