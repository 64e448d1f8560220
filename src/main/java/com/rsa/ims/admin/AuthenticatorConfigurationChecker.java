package com.rsa.ims.admin;

/**
 * Interface for checking authenticator configuration.
 */
public interface AuthenticatorConfigurationChecker
{
	/**
	 * Returns the warning that should be displayed if the specified authenticator
	 * hasn't been configured by an administrator.  If the authenticator has been
	 * successfully configured then it will return an empty string.
	 *
	 * @param aAuthenticator Authenticator implementation to check for missing
	 *                       configuration.
	 * @param aDeploymentId
	 * @return Warning message as a String
	 */
	String getWarningMessageIfUnconfigured( final Authenticator aAuthenticator, String aDeploymentId );
}
