package com.rsa.ims.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.List;

/**
 * Read and update access to authenticators. Methods named "trusted" perform no privilege checks.
 */
public interface AuthenticatorAdministration {
    public static final String BEAN_NAME = "AuthenticatorAdministration";

    /**
     * Fixed authenticator ids. They are not consecutive: there is no 3. Compare against these
     * constants, never against a derived count.
     */
    public static final int IMS_PASSWORD_AUTHENTICATOR = 0;
    public static final int LDAP_PASSWORD_AUTHENTICATOR = 1;
    public static final int SECURID_AUTHENTICATOR = 2;
    public static final int SECURITY_QUESTIONS_AUTHENTICATOR = 4;

    /**
     * Returns all authenticators that are enabled for use as proxied authentication agents
     *
     * @return a list of Authenticator objects
     * @throws com.rsa.common.InsufficientPrivilegeException
     */
    List<Authenticator> getEnabledProxiedAuthenticators() throws InsufficientPrivilegeException;


    /**
     * Returns all enabled authenticators.
     * @return a list of Authenticator objects
     * @throws com.rsa.common.InsufficientPrivilegeException
     */
    List<Authenticator> getEnabledAuthenticators() throws InsufficientPrivilegeException;

    /**
     * Updates the enable flag of an array of authenticators
     *
     * @param authenticators an array of Authenticator objects
     */
    public void trustedUpdateAuthenticatorsEnableFlag(Authenticator[] authenticators);

	
    /**
     * Returns the specifed authenticator details from the data store.
     *
     * @param name the name of authenticator
     * @throws com.rsa.common.DataNotFoundException if the named authenticator cannot be found
     */
    public Authenticator trustedGetAuthenticator(String name) throws DataNotFoundException;
	
	
    /**
     * Returns a list of all Authenticators from the data store.
     *
     * @return a list of Authenticator objects
     */
    public List<Authenticator> trustedGetAuthenticators();
	

    /**
     * Returns the specifed authenticator details from the data store.
     *
     * @param typeId the id of the authentication agent for which to obtain a authenticator object
     * @return an authenticator object
     * @throws com.rsa.common.DataNotFoundException if the named authenticator cannot be found
     */
    public Authenticator getAuthenticator(int typeId) throws DataNotFoundException, InsufficientPrivilegeException;

    /**
     * Returns the specifed authenticator details from the data store.
     *
     * @param typeId the id of the authentication agent for which to obtain a authenticator object
     * @throws com.rsa.common.DataNotFoundException if the named authenticator cannot be found
     */
    public Authenticator trustedGetAuthenticator(int typeId) throws DataNotFoundException;

    /**
     * Returns the default authenticator for a given identity source.
     *
     * @param identitySource the identity source for which a authenticator is to be retrieved
     * @return The authenticator configued as the default for the provided identity source
     */
    public Authenticator trustedGetDefaultAuthenticator(IdentitySource identitySource);


    /**
     * Cleans up all cached, initialized data, and returns to a fresh state.
     */
    void flushCaches();
}
