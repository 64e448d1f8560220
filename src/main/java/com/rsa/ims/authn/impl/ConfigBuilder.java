/*
 * Turns the authentication section of the configuration service into an AuthenticationConfigImpl.
 * Spring calls afterPropertiesSet once the bean is wired, and that call fixes the cache key.
 * buildConfiguration then reads the section stored under the deployment id and the authentication
 * key. It casts each setting to its expected type and copies it onto a new config object.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;

import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

/**
 * Builds a AuthenticationConfig from a ConfigurationService.
 * 
 */
public class ConfigBuilder implements ConfigurationBuilder, InitializingBean  {

	/**
	 * Section name used both to fetch the settings and, prefixed with the deployment id, as the
	 * cache key.
	 */
	private static final String CACHE_KEY = "ims.authentication";
	static final String LOWEST_MAX_EXPIRE_KEY = "ims.authentication.policy.password.lowest_max_life_sec";	
	static final String USER_AUTO_REG_KEY = "ims.authentication.user.auto_reg_enabled";
	
	static final String SDCONF_PATH = "ims.authentication.ace.sdconf_rec_path";
	static final String USER_AUTO_ASSIGN_AUTHNCATORS_KEY = "ims.authentication.user.auto_assign_authncators";
	static final String USER_ALLOW_MULTIPLES_ACROSS_KEY = "ims.authentication.user.allow_multiples_across";
	static final String PWD_HIST_HASH_ALGO_KEY = "ims.authentication.password.history_hash_algorithm";
	
	static final String LOG_USERID_WHEN_NOT_FOUND = "ims.authentication.user.log_user_not_found";
	
	/**
	 * Computed once when the class loads, so every instance reports the same deployment id.
	 */
	static final String INSTANCE_ID = IMSGUID.DEPLOYMENT_ID.toString();	
	private String cacheKey = null;	
	
	public void afterPropertiesSet() throws Exception {		
		// Produces "<deployment id>.ims.authentication"; until Spring calls this method,
		// getCacheKey returns null.
		cacheKey = INSTANCE_ID+"."+CACHE_KEY;
	}
	
	public String getCacheKey() {
		return cacheKey;
	}

	public String getInstanceId() {
		return INSTANCE_ID;
	}
	
	/**
	 * Constructs AuthenticationConfig from the Config service.
	 */
	public Object buildConfiguration(ConfigurationService configurationService) throws Exception {
		
		Map config = configurationService.getConfiguration(INSTANCE_ID, CACHE_KEY);
		// Each cast throws ClassCastException if the service stores a value of another type; an
		// unmapped key yields null, which is passed to the matching setter unchanged.
		Long lowestMaxLife = (Long)config.get(LOWEST_MAX_EXPIRE_KEY);
		
		Boolean autoRegEnabled = (Boolean)config.get(USER_AUTO_REG_KEY);
		Boolean autoAssignAuthncators = (Boolean)config.get(USER_AUTO_ASSIGN_AUTHNCATORS_KEY);
		Boolean allowMultiplesAcross = (Boolean)config.get(USER_ALLOW_MULTIPLES_ACROSS_KEY);
		
		String sdconfRecPath = (String)config.get(SDCONF_PATH);
		String historyHashAlgorithm = (String)config.get(PWD_HIST_HASH_ALGO_KEY);
				
		Boolean logUserNotFound = (Boolean)config.get(LOG_USERID_WHEN_NOT_FOUND);
		
		AuthenticationConfigImpl authenticationConfig = new AuthenticationConfigImpl();
		// Each build gets a fresh GUID, so two builds from identical settings still differ by
		// GUID.
		authenticationConfig.setGuid(new IMSGUID());
		authenticationConfig.setLowestMaxExpireAllowed(lowestMaxLife);
		authenticationConfig.setPrincipalAutoRegEnabled(autoRegEnabled);
		authenticationConfig.setPrincipalAutoAssignAuthncatorsEnabled(autoAssignAuthncators);
		authenticationConfig.setMultiplePrincipalsAllowedAcrossIdentitySource(allowMultiplesAcross);
		authenticationConfig.setSdConfDotRecPath(sdconfRecPath);
		authenticationConfig.setPasswordHistoryHashAlgorithm(historyHashAlgorithm);
		authenticationConfig.setLogUserIdWhenNotFound(logUserNotFound);	
		
		return authenticationConfig;
	}
	
}
