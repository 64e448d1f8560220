package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.List;

/**
 * Interface for Authenticator Administration
 */
public interface AuthenticatorAdministration
{
    String BEAN_NAME = "AuthenticatorAdministration";

    /**
     * These are authenticator class numbers for getAuthenticator(int). The values are not
     * consecutive (0, 1, 2, 4, 6), so they cannot be used as array indexes or counted as a range.
     */
    int IMS_PASSWORD_AUTHENTICATOR = 0;
    int LDAP_PASSWORD_AUTHENTICATOR = 1;
    int SECURID_AUTHENTICATOR = 2;
    /**
     * The values 3 and 5 have no constant here. Passing an unlisted class number relies on the
     * implementation, which may throw DataNotFoundException.
     */
    int SECURITY_QUESTIONS_AUTHENTICATOR = 4;
    /**
     * Callers should pass these constants rather than literal numbers, so that a change in the
     * numbering reaches every caller.
     */
    int INVISIBLE_USER_AUTHENTICATOR = 6;
    
    /**
     * Gets the list of enabled authenticators that are available to be used as
     * a proxied authenticator.
     */
    List<Authenticator> getEnabledProxiedAuthenticators() throws InsufficientPrivilegeException;

    /**
     * Gets a list of all enabled authenticators that can be automatically
     * assigned during self registration.
     */
    List<Authenticator> getEnabledAutoRegAssignedAuthenticators() throws InsufficientPrivilegeException;

    /**
     * Gets a list of all enabled authenticators
     */
    List<Authenticator> getEnabledAuthenticators() throws InsufficientPrivilegeException;

    /**
     * Gets a list of all enabled authenticators that can be used as a secondary authenticator.
     */
    List<Authenticator> getEnabledRBASecondaryAuthenticators() throws InsufficientPrivilegeException;
    
    /**
     * Returns the warning that should be displayed if the specified authenticator hasn't been configured by
     * an administrator.  If the authenticator has been successfully configured then it will return an empty string.
     * 
     * @param aAuthenticator Authenticator
     * @param aDeploymentId
     * @return Warning message as a String
     */
    String getWarningMessageIfUnconfigured( final Authenticator aAuthenticator, String aDeploymentId );
    

    /**
     * This will allow enabling or disabling of authenticators.
     */
    void trustedUpdateAuthenticatorsEnableFlag(Authenticator[] authenticators);
    
    /**
     * This will find an authenticator based on a "human friendly" name.
     *
     * @param authenticatorName The name, not the display name of the authenticator to look for.
     * @return The requested Authenticator
     */
    Authenticator trustedGetAuthenticator( final String authenticatorName ) throws DataNotFoundException;
    
    /**
     * Retrieves all enabled authenticators available to be used.
     */
    List<Authenticator> trustedGetEnabledAuthenticators();
    
    /**
     * Retrieves all enabled authenticators that can be used as a secondary authenticator in RBA. 
     */
    List<Authenticator> trustedGetEnabledRBASecondaryAuthenticators();
    
    /**
     * Retrieves all authenticators, even if they are not enabled.
     */
    List<Authenticator> trustedGetAuthenticators();

    /**
     * This will find an authenticator of a particular class.
     *
     * @param authenticatorClass The class 
     * @return The requested Authenticator
     */
    public Authenticator getAuthenticator( int authenticatorClass )
        throws DataNotFoundException, InsufficientPrivilegeException;

    /**
     * This will find an authenticator of a particular class.
     *
     * @param authenticatorClass The class 
     * @return The requested Authenticator
     */
    public Authenticator trustedGetAuthenticator( int authenticatorClass )
        throws DataNotFoundException;

    /**
     * Returns the default authenticator for the given identity source.
     * 
     * @param mdp the identity source
     */
    Authenticator trustedGetDefaultAuthenticator( final IdentitySource mdp );

    /**
     * Flushes all internal caches.
     */
    void flushCaches();
}
