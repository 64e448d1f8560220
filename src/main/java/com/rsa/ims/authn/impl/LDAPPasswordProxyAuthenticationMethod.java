package com.rsa.ims.authn.impl;

import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.dal.directory.AccessUtilsImpl;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.DirectoryServerCommunicationException;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.connectionpool.manager.ConnectionManagerException;
import com.rsa.ims.connectionpool.manager.LdapConnection;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InsufficientResourcesException;
import javax.naming.LimitExceededException;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;

/**
 * A specialized authenticator that performs password authentication against an Ldap User Store.
 * 
 * 
 */
public class LDAPPasswordProxyAuthenticationMethod extends PasswordAuthenticationMethod {

	/**
	 * Compared ignoring case with getDirectoryType; password compare is refused for this type.
	 */
	private static final String ACTIVE_DIRECTORY = "activedirectory";

	private static final String IPLANET_DIRECTORY = "iplanet";

	/**
	 * Compared ignoring case with getAuthenticationMechanism; any other value takes the password
	 * compare branch.
	 */
	private static final String AUTH_BIND = "bind";

	/**
	 * Set through setConnectionManager; getLdapConnection throws AuthenticationException while it
	 * is null.
	 */
	private ConnectionManager connectionManager;

	/**
	 * Authenticate against proxied store using bind or password compare depending upon the configuration for that
	 * store.
	 * 
	 * @see com.rsa.ims.authn.impl.PasswordAuthenticationMethod#checkPassword(com.rsa.ims.admin.Principal,
	 *      java.lang.String)
	 */
	@Override
	protected CheckPasswordResult checkPassword(Principal principal, String passedInPassword) throws AuthenticationException {
		// Both values come from overridable methods that here return bind and iplanet.
		String authType = getAuthenticationMechanism();
		// get directory type - iplanet vs. active directory
		// directory server type
		String directoryType = getDirectoryType();

		boolean isAuthenticated = false;
		// keys to retrieved stored password from user store
		String key = principal.getIdentitySourceKey();

		String storedPassword = null;

		// A null from either method, for example from a subclass, stops authentication before any
		// directory call.
		if ((authType == null) || (directoryType == null)) {
			throw new AuthenticationException("Must specify authentication type - bind vs. password compare");
		}
		if (authType.equalsIgnoreCase(AUTH_BIND)) {
			// an empty password would make a simple bind unauthenticated and let it succeed
			if (passedInPassword != null && passedInPassword.length() == 0) {
				return CheckPasswordResult.FAILED;
			}
			// bind
			try {
				bind(principal, key, passedInPassword);
				// Reached only when bind returned without throwing, meaning the directory accepted
				// the credentials.
				isAuthenticated = true;
			} catch (ServiceUnavailableException e1) {
				// Outages and resource limits are rethrown as
				// DirectoryServerCommunicationException so they are not reported as a wrong
				// password. These catches must stay ahead of the NamingException catch, their
				// superclass.
				throw new DirectoryServerCommunicationException("problem communicating with the directory server");
			} catch (CommunicationException e1) {
				throw new DirectoryServerCommunicationException("problem communicating with the directory server");
			} catch (InsufficientResourcesException e) {
				throw new DirectoryServerCommunicationException("problem communicating with the directory server");
			} catch (LimitExceededException e1) {
				throw new DirectoryServerCommunicationException("problem communicating with the directory server");
			} catch (NamingException e1) {
				// any other bind failure counts as a failed authentication
				isAuthenticated = false;
			}
		} else {
			// password compare
			if (directoryType.equalsIgnoreCase(ACTIVE_DIRECTORY)) {
				throw new AuthenticationException("Can not do password compare on Active Directory");
			}
			isAuthenticated = validatePassword(passedInPassword, storedPassword);
		}
		return isAuthenticated ? CheckPasswordResult.SUCCESS : CheckPasswordResult.FAILED;
	}

	/**
	 * Delegates to the base implementation, reporting a data store failure as an unsuccessful change.
	 * 
	 * @see com.rsa.ims.authn.impl.PasswordAuthenticationMethod#changePrincipalPassword(com.rsa.ims.admin.Principal,
	 *      java.lang.String, com.rsa.ims.authn.policy.RuntimePasswordPolicy, com.rsa.ims.authn.dal.PasswordHistory)
	 */
	@Override
	protected boolean changePrincipalPassword(Principal principal, String newInPassword, RuntimePasswordPolicy policy, PasswordHistory passwordHistory) {
		try {
			// A data store failure while changing the password is reported as false, not thrown.
			return super.changePrincipalPassword(principal, newInPassword, policy, passwordHistory);
		} catch (UnexpectedDataStoreException e) {
			// Only UnexpectedDataStoreException becomes false; any other exception from the base
			// method still propagates.
			return false;
		}
	}

	/**
	 * Obtains a connection from the bind pool of the principal's identity source.
	 * 
	 * @return the ldap connection
	 */
	private LdapConnection getLdapConnection(Principal principal) throws AuthenticationException, SystemException {
		// Needs setConnectionManager to have been called first.
		if (connectionManager == null) {
			throw new AuthenticationException("unable to obtain ldap connection - null connection manager");
		}

		// The identity source is resolved from the principal on every call, so each principal
		// binds through its own source's pool.
		IdentitySource idSource = this.getAuthenticationObjectLocator().locateIdentitySource(principal.getIdentitySource());
		// The connection comes from the bind pool named by the identity source of the principal.
		String poolKey = idSource.getBindPoolName();
		LdapConnection conn = null;
		try {
			conn = connectionManager.getLDAPConnection(poolKey);
		} catch (ConnectionManagerException cme) {
			// Convert exceptions thrown by the connection manager to
			// SystemException with the appropriate message
			new AccessUtilsImpl().throwConnectionException(idSource, cme);

		}
		// Guards both a null returned by the manager and the case where throwConnectionException
		// returns without throwing.
		if (conn == null) {
			throw new SystemException("unable to obtain ldap connection");
		}
		return conn;
	}

	/**
	 * Authenticate the user via the user store we are proxying.
	 */
	protected void bind(Principal principal, String dn, String password) throws NamingException, 
	AuthenticationException {

		// A failure to obtain a connection surfaces here, before any credentials are sent to the
		// directory.
		LdapConnection conn = getLdapConnection(principal);
		// Only this context is closed below, whatever the bind result.
		DirContext dirContext = conn.getDirContext();

		try
		{   
			// The principal's identity source key is used as the bind name.
			rebindContext(dirContext, dn, password);
		} finally
		{
			// must close the connection whether successful or not
			dirContext.close();
		}

	}

	/**
	 * Use the DirContext (presumably from a straight JNDI call) to retrieve the record with its new credentials.
	 * 
	 * @param dirContext
	 * @param searchString
	 * @param password
	 * @throws NamingException
	 */
	private void rebindContext(DirContext dirContext, String searchString, String password) throws NamingException {

		// These settings change the pooled context's own credentials, so the context is closed
		// afterwards in bind.
		dirContext.addToEnvironment(Context.SECURITY_PRINCIPAL, searchString);
		dirContext.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
		// With simple authentication the name and password are sent to the directory as given.
		dirContext.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
		// obtain entry for user
		dirContext.getAttributes("", new String[0]);
		// Switches authentication back to none on success only; on failure the finally block in
		// bind closes the context.
		dirContext.addToEnvironment(Context.SECURITY_AUTHENTICATION, "none");

	}

	protected void close(DirContext dirContext) throws NamingException {
		dirContext.close();
	}

	/**
	 * @param passedInPassword password given by the user
	 * @param storedPassword password held by the user store
	 * @return true if the hashed passed in password equals the stored one
	 */
	private boolean validatePassword(String passedInPassword, String storedPassword) {

		return storedPassword.equals(hashPassword(passedInPassword));
	}

	/**
	 * TODO: need to include LDAPPasswordAuthenticationMethod hasher class
	 */
	private String hashPassword(String passedInPassword) {

		return null;
	}


	/**
	 * @return the authentication mechanism, always bind
	 */
	protected String getAuthenticationMechanism() {
		// Subclasses may override this; any value other than bind, compared ignoring case, selects
		// password compare.
		return AUTH_BIND;
	}

	/**
	 * @return - type of directory server (iplanet vs. active directory) ..
	 */
	protected String getDirectoryType() {

		// Only activedirectory, compared ignoring case, changes behaviour in checkPassword, where
		// it blocks password compare.
		return IPLANET_DIRECTORY;
	}

	/**
	 * @param connectionManager the connectionManager to set
	 */
	public void setConnectionManager(ConnectionManager connectionManager) {
		// Must be called before any bind, since getLdapConnection rejects a null manager.
		this.connectionManager = connectionManager;
	}

	/**
	 * Accessor for the connection manager associated with this instance
	 */
	ConnectionManager getConnectionManager() {
		// Package-private, so only classes in this package can read it.
		return connectionManager;
	}

}
