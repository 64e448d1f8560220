/*
 * Carries a principal's RBA details: its identifiers, silent registration settings, secondary
 * authentication methods, RBA enablement and device count. It is a serializable bean with a getter
 * and setter for each field and no other logic.
 */
package com.rsa.rba.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A safe data transfer object containing some of the RBA information for a
 * principal.
 *  
 * Note: This is a safe object. ie: It is not an XBean, and does not descend from any other entity. 
 */
public class PrincipalRBAInformationDTO implements Serializable{
	private static final long serialVersionUID = -7693429134463838195L;
	/**
	 * No field is initialised, so objects start with null references, zero counts and false flags
	 * until their setters are called.
	 */
	private String guid;
	private String userId;
	private Date silentRegistrationStartDate;
	/**
	 * A count of days, presumably measured from silentRegistrationStartDate, though no code here
	 * combines the two values.
	 */
	private int silentRegistrationDurationDays;
	private boolean silentRegistrationEnabled;
	private String[] allowedSeondaryAuthenticationMethods;
	private String[] configuredSecondaryAuthenticationMethods;
	private boolean enabledForRBA;
	private int numberOfDevices;

	/**
	 * 
	 * @return whether silent registration is enabled
	 */
	public boolean isSilentRegistrationEnabled() {
		return silentRegistrationEnabled;
	}
	
	/**
	 * 
	 * @param argSilentRegistrationEnabled whether silent registration is enabled
	 */
	public void setSilentRegistrationEnabled (boolean argSilentRegistrationEnabled) {
		silentRegistrationEnabled = argSilentRegistrationEnabled;
	}

	public String getGuid() {
		return guid;
	}
	
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * The stored Date is returned as is, so changing the returned object changes this DTO's state.
	 */
	public Date getSilentRegistrationStartDate() {
		return silentRegistrationStartDate;
	}
	
	public void setSilentRegistrationStartDate(Date silentRegistrationStartDate) {
		this.silentRegistrationStartDate = silentRegistrationStartDate;
	}
	
	public int getSilentRegistrationDurationDays() {
		return silentRegistrationDurationDays;
	}
	
	public void setSilentRegistrationDurationDays(int silentRegistrationDurationDays) {
		this.silentRegistrationDurationDays = silentRegistrationDurationDays;
	}
	
	/**
	 * Both method arrays are stored and returned by reference, not copied, so callers share the
	 * same array.
	 */
	public String[] getAllowedSeondaryAuthenticationMethods() {
		return allowedSeondaryAuthenticationMethods;
	}
	
	public void setAllowedSeondaryAuthenticationMethods(
			String[] allowedSeondaryAuthenticationMethods) {
		this.allowedSeondaryAuthenticationMethods = allowedSeondaryAuthenticationMethods;
	}
	
	public String[] getConfiguredSecondaryAuthenticationMethods() {
		return configuredSecondaryAuthenticationMethods;
	}
	
	public void setConfiguredSecondaryAuthenticationMethods(String[] configuredSecondaryAuthenticationMethods) {
		this.configuredSecondaryAuthenticationMethods = configuredSecondaryAuthenticationMethods;
	}
	
	/**
	 * This boolean getter uses the get prefix, unlike isSilentRegistrationEnabled, so callers must
	 * use the name as written here.
	 */
	public boolean getEnabledForRBA() {
		return enabledForRBA;
	}
	
	public void setEnabledForRBA(boolean enabledForRBA) {
		this.enabledForRBA = enabledForRBA;
	}
	
	public int getNumberOfDevices() {
		return numberOfDevices;
	}
	
	public void setNumberOfDevices(int numberOfDevices) {
		this.numberOfDevices = numberOfDevices;
	}
}
