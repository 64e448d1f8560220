package com.rsa.ims.container;

/**
 * Controls the SSL state of a container and exposes the trust store, identity store and identity
 * alias it is configured with.
 */
public interface SSLStateManager {
	/**
	 * This method can be used to enable SSL for this container.
	 * 
	 * @see com.rsa.ims.container.SSLStateManager#disableSSL()
	 * @see com.rsa.ims.container.SSLStateManager#resetSSLState()
	 */
	void enableSSL();
	
	/**
	 * This method can be used to disable SSL for this container.
	 * 
	 * @see com.rsa.ims.container.SSLStateManager#enableSSL()
	 * @see com.rsa.ims.container.SSLStateManager#resetSSLState()
	 */
	void disableSSL();
	
	/**
	 * This method can be used to reset the SSL state of this container.
	 */
	void resetSSLState();

	/**
	 * Get the configured TrustStore information
	 * 
	 * @return TrustStore information as configured.
	 * @see KeyStoreInformation
	 */
	KeyStoreInformation getConfiguredTrustStore();
	
	/**
	 * Get the configured IdentityStore information
	 * 
	 * @return IdentityStore information as configured.
	 * @see KeyStoreInformation
	 */
	KeyStoreInformation getConfiguredIdentityStore();

	/**
	 * 
	 * @return alias used to extract Identity from IdentityStore.
	 */
	String getConfiguredIdentityAlias();
	

	/**
	 * Get the Passphrase for the configured identity.
	 */
	char[] getConfiguredIdentityPassPhrase();

}
