package com.rsa.ims.rba;

import com.rsa.common.rba.RBAAssuranceLevel;
import com.rsa.ims.authn.policy.RuntimePolicy;
import com.rsa.ims.common.AuthenticatorBitSet;

/**
 * The interface that defines security RBA policy properties.
 * 
 * 
 */
public interface RuntimeRBAPolicy extends RuntimePolicy
{
	/** RBA policy name. */
	static final String NAME = "NAME";
	/** RBA policy last updated by. */
	static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";
	/** RBA policy last updated on. */
	static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	/** Maximum authenticator bit index. */
	static final int MAX_AUTHN_BIT_INDEX = 15;

	/**
	 * Gets the required assurance level for this policy.
	 * 
	 * @return The required assurance level.
	 */
	public RBAAssuranceLevel getRequiredAssuranceLevel();

	/**
	 * Sets the required assurance level for this policy.
	 * 
	 * @param assuranceLevel The required assurance level.
	 */
	public void setRequiredAssuranceLevel(RBAAssuranceLevel assuranceLevel);
	
	/**
	 * Whether device registration is optional for this policy.
	 * 
	 * @return TRUE if device registration is optional.
	 */
	public boolean isDeviceRegistrationOptional();
	
	/**
	 * Whether device registration is optional for this policy.
	 * 
	 * @param deviceRegistrationOptional device registration is optional for this policy.
	 */
	public void setDeviceRegistrationOptional(boolean deviceRegistrationOptional);
	
	/**
	 * Whether user auto enablement is supported by this policy.
	 * 
	 * @return TRUE if user auto enable is supported.
	 */
	public boolean isUserAutoEnablementSupported();
	
	/**
	 * Sets whether user auto enable is supported for this policy.
	 * 
	 * @param userAutoEnablement TRUE for supporting user auto enable is supported.
	 */
	public void setUserAutoEnablementSupported(boolean userAutoEnablement);
	
	/**
	 * Gets the maximum number of device a user can register.
	 * 
	 * @return Maximum number of allowed device per user.
	 */
	public int getMaxDevicesPerUser();
	
	/**
	 * Sets the maximum number of device a user can register.
	 *  
	 * @param maxDevicesPerUser The maximum number of device per user.
	 */
	public void setMaxDevicesPerUser(int maxDevicesPerUser);

	/**
	 * Gets the maximum number of days a device is allowed to remain on file without using it for login.
	 * 
	 * @return The maximum number of day a device is allowed to remain on file without using it for login.
	 */
	public int getMaxUnusedDeviceLifetimeDays();
	
	/**
	 * Sets the maximum number of days a device is allowed to remain on file without using it for login.
	 * 
	 * @param maxUnusedDeviceLifetimeDays The maximum number of days a device is allowed to remain on file without using it for login.
	 */
	public void setMaxUnusedDeviceLifetimeDays(int maxUnusedDeviceLifetimeDays);
	
	/**
	 * Gets secondary authentication method bit set.
	 * 
	 * @return Secondary authentication method bit set.
	 */
	public AuthenticatorBitSet getSecondaryAuthMethodBitSet();
	
	/**
	 * Sets secondary authentication method bit set.
	 * 
	 * @param secondaryAuthMethodBitSet secondary authentication method bit set.
	 */
	public void setSecondaryAuthMethodBitSet(AuthenticatorBitSet secondaryAuthMethodBitSet);

	/**
	 * Get the silent registration duration in days.
	 * This controls how long to automatically register a device after device cookie has been removed.
	 * @return int days
	 */
	public int getSilentRegistrationDurationDays();

	/**
	 * Set the silent registration duration in days.
	 * This controls how long to automatically register a device after device cookie has been removed.
	 * @param days int
	 */
	public void setSilentRegistrationDurationDays(int days);
}
