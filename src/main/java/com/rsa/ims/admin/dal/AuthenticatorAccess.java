package com.rsa.ims.admin.dal;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Authenticator;

/**
 * <P>
 * This public interface is implemented by dal classes that provide access to authenticator
 * configuration data.
 * </P>
 */
public interface AuthenticatorAccess {
	/**
	 * Load the configured authenticators.
	 */
	public Authenticator[] loadAuthenticators() throws UnexpectedDataStoreException;

	/**
	 * Update the Enabled status of the authenticators defined in the array.
	 */
	public void updateAuthenticatorsEnabledStatus(Authenticator[] azs) throws UnexpectedDataStoreException;
}
