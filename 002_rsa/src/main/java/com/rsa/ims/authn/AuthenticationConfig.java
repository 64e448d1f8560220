package com.rsa.ims.authn;

import com.rsa.common.GUID;

/**
 * System-wide authentication settings identified by a GUID.
 */
public interface AuthenticationConfig {
	/**
	 * Returns the GUID of this object.
	 * @return the GUID of this object
	 */
	GUID getGuid();
	
	/**
	 * Sets the GUID of this object.
	 * @param guid the GUID to set
	 */
	void setGuid(GUID guid);

	/**
	 * Returns the lowest maximum expiration WRT authn methods between that of the system configuration and
	 * the system's current agent version.
	 *
	 * @return the lowest max expiration, in days, 0 if no max expire is present
	 */
	long getLowestMaxExpireAllowed();
	
	/**
	 * Sets the lowest max expire allowed, in days
	 * @param lowestMaxExpire the lowest max expire
	 */
	void setLowestMaxExpireAllowed(long lowestMaxExpire);
	
	/**
	 * Gets a value indicating whether multiple principals are allowed across the identity
	 * source(s) when resolving authentication.
	 * @return true if these multiple principals are allowed, false otherwise
	 */
	boolean isMultiplePrincipalsAllowedAcrossIdentitySource();
	
	/**
	 * Sets a value indicating whether multiple principals are allowed across the identity
	 * source(s) when resolving authentication.
	 * @param allowed true if these multiple principals are allowed, false otherwise
	 */
	void setMultiplePrincipalsAllowedAcrossIdentitySource(boolean allowed);
	
	/**
	 * Gets a value indicating whether users' principals' authenticators are auto-assigned.
	 * @return true if the auto-assignment is enabled, false otherwise
	 */
	boolean isPrincipalAutoAssignAuthncatorsEnabled();
	
	/**
	 * Sets a value indicating whether users' principals' authenticators are auto-assigned.
	 * @param enabled true if the auto-assignment is enabled, false otherwise
	 */
	void setPrincipalAutoAssignAuthncatorsEnabled(boolean enabled);
	
	/**
	 * Gets a value indicating whether auto-registration is enabled for the system.
	 * @return true if auto-registration is enabled, false otherwise
	 */
	boolean isPrincipalAutoRegEnabled();
	
	/**
	 * Sets a value indicating whether auto-registration is enabled for the system.
	 * @param enabled true if auto-registration is enabled, false otherwise
	 */
	void setPrincipalAutoRegEnabled(boolean enabled);
	
	/**
	 * Returns the path to the SDConf.rec file.
	 * @return the path to the SDConf.rec file
	 */
	String getSdConfDotRecPath();
	
	/**
	 * Sets the path to the SDConf.rec file.
	 * @param path the path to the SDConf.rec file
	 */
	void setSdConfDotRecPath(String path);
	
	/**
	 * Gets the hash algorithm used to protect password history.
	 * @return the hash algorithm
	 */
	String getPasswordHistoryHashAlgorithm();
	
	/**
	 * Sets the hash algorithm used to protect password history.
	 * @param algorithm the algorithm
	 */
	void setPasswordHistoryHashAlgorithm(String algorithm) throws InvalidConfigurationException;
	
	/**
	 * Gets a value indicating whether the identity passed in after a failed method should be logged.
	 * @return true if the identity should be logged, false otherwise
	 */
	boolean isLogUserIdWhenNotFound();
	
	/**
	 * Sets a value indicating whether the identity passed in after a failed method should be logged.
	 * @param logUserIdWhenNotFound true if the identity should be logged, false otherwise
	 */
	void setLogUserIdWhenNotFound(boolean logUserIdWhenNotFound);
}
