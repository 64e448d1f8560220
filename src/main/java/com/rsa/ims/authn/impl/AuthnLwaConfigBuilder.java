/*
 * Builds the cached configuration naming the authentication policy that protects the console.
 * Spring must inject the registration service and then call afterPropertiesSet before getCacheKey
 * or buildConfiguration, since both rely on the home instance ID read there.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.InvalidConfigurationException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.registry.RegistrationService;

import org.springframework.beans.factory.InitializingBean;

/**
 * Builds the LWA specific authentication configuration for caching.
 *
 */
public class AuthnLwaConfigBuilder implements ConfigurationBuilder, InitializingBean {

	/**
	 * Configuration section read per instance, and also the suffix of the cache key.
	 */
	private static final String SSO_CACHE_KEY = "ims.sso.service.auth";

	private static final String LWA_AUTH_POLICY_KEY = "ims.sso.service.auth.policy";

	private RegistrationService registrationService = null;
	private String instanceID = null;
	private String cacheKey = null;

	public AuthnLwaConfigBuilder() {
	}

	public void afterPropertiesSet() throws Exception {
		this.instanceID = registrationService.getHomeInstanceID().getId();
		// For example, instance ID abc gives the key abc.ims.sso.service.auth.
		this.cacheKey = instanceID + "." + SSO_CACHE_KEY;
	}

	public void setRegistrationService(RegistrationService registrationService) {
		this.registrationService = registrationService;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public Object buildConfiguration(ConfigurationService service) throws Exception {

		// The section map for this instance is read and its policy value cast to String; a value
		// of another type fails with ClassCastException.
		String authnPolicyGuid = (String) service.getConfiguration(instanceID, SSO_CACHE_KEY).get(LWA_AUTH_POLICY_KEY);

		// A missing or empty GUID stops the build instead of producing a config with no policy.
		if ((authnPolicyGuid == null) || "".equals(authnPolicyGuid)) {
			throw new InvalidConfigurationException(
					"Authentication service unable to obtain the GUID of the authentictaion policy used by the LWA.");
		}

		AuthnLwaConfigImpl lwaConfig = new AuthnLwaConfigImpl();
		// The config's own GUID comes from the no-argument IMSGUID constructor; only the policy
		// GUID is built from the stored string.
		lwaConfig.setGuid(new IMSGUID());
		lwaConfig.setAuthenticationPolicyGuid(new IMSGUID(authnPolicyGuid));

		return lwaConfig;
	}

}
