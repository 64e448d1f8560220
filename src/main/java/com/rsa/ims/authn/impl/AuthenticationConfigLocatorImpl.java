/*
 * Loads the authentication config and the LWA config from a ConfigurationService while acting as
 * the system subject captured at construction. Each getter passes a stored
 * PrivilegedExceptionAction to SecurityContext.doAs. The action asks the service for the
 * configuration made by its builder and casts it to the implementation class. Privilege and
 * missing-data failures are wrapped in SystemException with a message naming the cause, and a
 * SystemException passes through unchanged. The builders and the service arrive through setters
 * and must be set before either getter is called.
 */
package com.rsa.ims.authn.impl;

import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.AuthenticationConfigLocator;
import com.rsa.ims.authn.AuthnLwaConfig;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Provides means to retrieve authn config instance data.
 * 
 */
public class AuthenticationConfigLocatorImpl implements
		AuthenticationConfigLocator {

	/**
	 * Captured once in the constructor and passed to doAs for both loads, so each load uses the
	 * same subject.
	 */
	private Subject system;
	private ConfigBuilder configBuilder;
	private AuthnLwaConfigBuilder lwaConfigBuilder;
	private ConfigurationService configurationService;

	public AuthenticationConfigLocatorImpl() {
		system = SecurityContext.getSystemSubject();
	}

	/**
	 * Setter for the configBuilder property.
	 *
	 * @param configBuilder
	 *            Current value for configBuilder.
	 */
	public void setConfigBuilder(ConfigBuilder configBuilder) {
		this.configBuilder = configBuilder;
	}

	/**
	 * Setter for the lwaConfigBuilder property.
	 *
	 * @param lwaConfigBuilder
	 *            Current value for lwaConfigBuilder.
	 */
	public void setLwaConfigBuilder(AuthnLwaConfigBuilder lwaConfigBuilder) {
		this.lwaConfigBuilder = lwaConfigBuilder;
	}

	/**
	 * Setter for the configurationService property.
	 *
	 * @param configurationService
	 *            Current value of configurationService.
	 */
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

	/**
	 * @see com.rsa.ims.authn.AuthenticationConfigLocator#getConfig()
	 */
	public AuthenticationConfig getConfig() {
		try {
			// The action reads configurationService and configBuilder only when it runs. An unset
			// field or a failed cast raises an unchecked exception that reaches the final catch
			// and gets the unexpected-exception message.
			return SecurityContext.doAs(system, loadConfigAction);
		} catch (InsufficientPrivilegeException e) {
			throw new SystemException(
					"Authn Configuration error: Permission denied to access configuration.",
					e);
		} catch (DataNotFoundException e) {
			throw new SystemException(
					"Authn Configuration error: Configuration data not found.",
					e);
		} catch (SystemException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(
					"Authn Configuration error: Unexpected exception retrieiving configuration data.",
					e);
		}
	}

	/**
	 * @see com.rsa.ims.authn.AuthenticationConfigLocator#getLwaConfig()
	 */
	public AuthnLwaConfig getLwaConfig() {
		try {
			// Wraps failures the same way getConfig does, with messages that name the LWA
			// configuration instead.
			return SecurityContext.doAs(system, loadLwaConfigAction);
		} catch (InsufficientPrivilegeException e) {
			throw new SystemException(
					"Authn Configuration error: Permission denied to access lwa configuration.",
					e);
		} catch (DataNotFoundException e) {
			throw new SystemException(
					"Authn Configuration error: LWA configuration data not found.",
					e);
		} catch (SystemException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(
					"Authn Configuration error: Unexpected exception retrieiving lwa configuration data.",
					e);
		}
	}

	/**
	 * This anonymous class reads the outer fields when it runs, so it sees builders and a service
	 * set after construction. Its result is narrowed to AuthenticationConfigImpl and returned
	 * through the AuthenticationConfig interface.
	 */
	private PrivilegedExceptionAction<AuthenticationConfigImpl> loadConfigAction = new PrivilegedExceptionAction<AuthenticationConfigImpl>() {

		public AuthenticationConfigImpl run() throws Exception {

			// Retrieve config
			return (AuthenticationConfigImpl) configurationService
					.getConfiguration(configBuilder);
		}
	};

	/**
	 * Works like loadConfigAction but uses lwaConfigBuilder and casts to AuthnLwaConfigImpl.
	 */
	private PrivilegedExceptionAction<AuthnLwaConfigImpl> loadLwaConfigAction = new PrivilegedExceptionAction<AuthnLwaConfigImpl>() {

		public AuthnLwaConfigImpl run() throws Exception {

			// Retrieve lwa config
			return (AuthnLwaConfigImpl) configurationService
					.getConfiguration(lwaConfigBuilder);
		}
	};

}
