package com.rsa.ims.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.configuration.ConfigurationService;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the AuthenticationConfigHelper interface.
 * 
 */
public class AuthenticationConfigHelperImpl implements AuthenticationConfigHelper {
		
	/**
	 * Injected through setConfigBuilder; both methods use it, to read the configuration and to get
	 * the instance id written on update.
	 */
	private ConfigBuilder configBuilder;
	
	private ConfigurationService configurationService;  
	private AuthenticatorAdministration authenticatorAdmin;
	private AuthenticationPolicyAdministration authPolicyAdmin;
	
	
	/**
	 * {@inheritDoc} 
	 */
	public AuthenticationConfigDataDTO lookupConfigData() throws InsufficientPrivilegeException {
		
		// Created before the try so the authenticator and policy steps below can fill the same
		// object.
		AuthenticationConfigDataDTO configData = new AuthenticationConfigDataDTO();
		
		try {
			AuthenticationConfig authnConfig;
				
			// --------------------------------------
			// Retrieve current authentication config
			// --------------------------------------
				
			// Lookup the authentication config provider and get its current configuration.
			authnConfig = (AuthenticationConfig)configurationService.getConfiguration(configBuilder);
				
			// Set the config data fields with config values from provider.
			configData.setAutoRegEnabled(authnConfig.isPrincipalAutoRegEnabled());
			configData.setAllowDuplicatedUserIds(authnConfig.isMultiplePrincipalsAllowedAcrossIdentitySource());
			configData.setSdconfFileName(authnConfig.getSdConfDotRecPath());
			
			// We need to determine whether the ACE and LDAP authenticators are enabled or not.
			// These value are required by the console but are maintained by another service.
			// Retrieve the authenticator configuration so we can set their enable/disable status.
			// Index 1 is the LDAP authenticator, index 2 the ACE authenticator.
			configData.setLdapProxyMethodEnabled(this.authenticatorAdmin.trustedGetAuthenticator(1).isEnabled());
			configData.setSecurIdProxyMethodEnabled(this.authenticatorAdmin.trustedGetAuthenticator(2).isEnabled());	
		}
		catch (DataNotFoundException dnfe) {
			// lookupConfigData declares only InsufficientPrivilegeException, so a missing
			// configuration reaches the caller as the unchecked SystemException.
			throw new SystemException("Authentication Configuration data not found.", dnfe);
		}
			
			
		// --------------------------------------
		// Retrieve current authentication policy
		// --------------------------------------
			
		configData.setConsoleRuntimeAuthPolicy(this.authPolicyAdmin.trustedLookupConsolePolicy());
			
		// Return data transfer object containing current authentication configuration data.
		return configData;
	}
		
		
	/**
	 * {@inheritDoc}
	 */
	public void updateConfigData(AuthenticationConfigDataDTO configData) throws InsufficientPrivilegeException, InvalidConfigurationException {
		
		// Verify that we have all the data we need to proceed.
		if (!(configData == null || configData.getConsoleRuntimeAuthPolicy() == null)) {
			
			// Do sanity check to ensure input data is valid/consistent.
			if (configData.isSecurIdProxyMethodEnabled() && (null == configData.getSdconfFileName() || "".equals(configData.getSdconfFileName()))) {
				// Checked before anything is persisted, so a rejected request writes nothing. An
				// empty path counts as missing, the same as null.
				throw new InvalidConfigurationException("To enable the SecurID Proxy authentication method, you must also provide the path to the sdconf.rec file.", "AUTHN_SECURID_PROXY_MISCONFIGURED", null);
			}
	
			
			// Create a map to hold the config values that we need to persist.
			Map<String, Object> map = new HashMap<String, Object>();
			
			// These keys name the stored settings. The booleans are autoboxed, and the sdconf path
			// may be null when SecurID is disabled.
			map.put("ims.authentication.user.auto_reg_enabled", configData.isAutoRegEnabled());
			map.put("ims.authentication.user.allow_multiples_across", configData.isAllowDuplicatedUserIds());
			map.put("ims.authentication.ace.sdconf_rec_path", configData.getSdconfFileName());

			// Steps run in order: settings, then authenticator flags, then console policy. Each
			// step is written separately, so a failure in a later step leaves the earlier writes
			// in place.
			try {
				// Set config via Configuration Service
				configurationService.setConfiguration(configBuilder.getInstanceId(), map);		
			}
			catch (DataNotFoundException dnfe) {
				throw new SystemException("Authentication configuration data not found.", dnfe);
			}
			
			// Set the enable/disable status of the ACE and LDAP authenticators.
			Authenticator[] authenticators = new Authenticator[2];
			// Indexes 1 and 2 must match the ones read in lookupConfigData: 1 is LDAP and 2 is
			// ACE/SecurID.
			authenticators[0] = new Authenticator();
			authenticators[0].setIndex(1);
			authenticators[0].setEnabled(configData.isLdapProxyMethodEnabled());
			
			authenticators[1] = new Authenticator();
			authenticators[1].setIndex(2);
			authenticators[1].setEnabled(configData.isSecurIdProxyMethodEnabled());
		
			// Both flags are sent together in one call.
			authenticatorAdmin.trustedUpdateAuthenticatorsEnableFlag(authenticators);
			
			
			// Now update the runtime policy for the console.
			try {
				// Only the policy expression is passed on, not the whole policy object.
				authPolicyAdmin.trustedUpdateConsolePolicy(configData.getConsoleRuntimeAuthPolicy().getPolicyExpression());
			}
			catch(InvalidArgumentException iae) {
				// The new policy is invalid, throw exception with the same params but reformated to fit
				// the declared exception we throw.
				throw new InvalidConfigurationException(iae.getMessage(), iae.getMessageKey(), iae.getParameters());
			}
		}
		else {
			// Throw exception to indicate update failed because caller didn't supply all require data.
			throw new IllegalArgumentException("All configuration data must be specified during an update.");
		}
	}
	
	/**
	 * Setter for the configBuilder property.
	 * 
	 * @param configBuilder Current value for configBuilder.
	 */
	public void setConfigBuilder(ConfigBuilder configBuilder) {
		this.configBuilder = configBuilder;
	}
	
	
	/**
	 * Setter for the configurationService property.
	 * 
	 * @param configurationService Current value of configurationService.
	 */
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}
	
		
	/**
	 * Setter for the authenticatorAdmin property.
	 * 
	 * @param authenticatorAdmin Current value of authenticatorAdmin.
	 */
	public void setAuthenticatorAdministration(AuthenticatorAdministration authenticatorAdmin) {
		this.authenticatorAdmin = authenticatorAdmin;
	}


	/**
	 * Setter for the authPolicyAdmin property.
	 * 
	 * @param authPolicyAdmin Current value of authPolicyAdmin.
	 */
	public void setAuthenticationPolicyAdministration(AuthenticationPolicyAdministration authPolicyAdmin) {
		this.authPolicyAdmin = authPolicyAdmin;
	}		
}
