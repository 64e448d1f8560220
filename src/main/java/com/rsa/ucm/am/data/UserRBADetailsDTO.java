/*
 * Holds a principal's identifiers and a summary of its authentication state as a serializable
 * JavaBean. It carries four GUID references and a row version for the principal, counts of
 * registered devices and configured secondary authentications, boolean state flags, and display
 * and redirect strings. Each property is a private field with a plain accessor pair and no logic,
 * so counts and related flags are never derived from each other and can disagree unless whoever
 * fills the object keeps them consistent.
 */
package com.rsa.ucm.am.data;

import com.rsa.common.GUID;

import java.io.Serializable;

public class UserRBADetailsDTO implements Serializable {

	/**
	 * A fixed value keeps previously serialized instances readable after compatible class changes;
	 * altering it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -4761740014509348396L;
	/**
	 * The GUID references start null, and the getters return the stored reference itself.
	 * Serializing an instance with a non-null GUID succeeds only if GUID is itself Serializable.
	 */
	private GUID principalGUID = null;
	private GUID principalRealmGUID = null;
	private GUID principalIdentitySourceGUID = null;
	private GUID principalSecurityDomainGUID = null;
	/**
	 * The row version is stored and returned as given; nothing here increments or compares it.
	 */
	private long principalRowVersion = 0;
	/**
	 * The device count starts at 0 and is independent of isRBAEnabled; for example, a count of 3
	 * can coexist with the flag false.
	 */
	private int numberOfRBADevicesRegistered = 0;
	/**
	 * These fields are prefixed "is", but isRBAEnabled() gives the bean property RBAEnabled, which
	 * stays capitalised because its first two letters are upper case.
	 */
	private boolean isRBAEnabled = false;
	private boolean isRBAProvisioningAvailable = false;
	/**
	 * The three security-question flags are independent; setting reset to true does not clear
	 * configured or challenge-valid.
	 */
	private boolean isSecurityQuestionsChallengeValid = false;
	private boolean isSecurityQuestionsConfigured = false;
	private boolean isSecurityQuestionsReset = false;
	private boolean isOnDemandChallengeValid = false;
	private boolean isOnDemandConfigured = false;
	/**
	 * These three strings have no initializer, so they are null until set.
	 */
	private String rbaDisplayName;
	private String rbaDescription;
	private String rbaImageLocation;
	private boolean isODAProvisioningAvailable = false;
	/**
	 * The count and canConfigureMoreSecondaryAuths are not linked; the flag starts false even when
	 * the count is 0.
	 */
	private int numberConfiguredSecondaryAuths = 0;
	private boolean canConfigureMoreSecondaryAuths;
	/**
	 * Held as a plain String without parsing, so any value, including an empty one, is returned
	 * unchanged.
	 */
	private String redirectToSelfServiceURL = null;
	/**
	 * With no initializer this starts false.
	 */
	private boolean rbaPolicyUserAutoEnable;
	
	
	
	public boolean isOnDemandConfigured() {
		return isOnDemandConfigured;
	}
	public void setOnDemandConfigured(boolean isOnDemandConfigured) {
		this.isOnDemandConfigured = isOnDemandConfigured;
	}
	public GUID getPrincipalGUID() {
		return principalGUID;
	}
	public void setPrincipalGUID(GUID principalGUID) {
		this.principalGUID = principalGUID;
	}
	public int getNumberOfRBADevicesRegistered() {
		return numberOfRBADevicesRegistered;
	}
	public void setNumberOfRBADevicesRegistered(int numberOfRBADevicesRegistered) {
		this.numberOfRBADevicesRegistered = numberOfRBADevicesRegistered;
	}
	public boolean isRBAEnabled() {
		return isRBAEnabled;
	}
	public void setRBAEnabled(boolean isRBAEnabled) {
		this.isRBAEnabled = isRBAEnabled;
	}
	public boolean isRBAProvisioningAvailable() {
		return isRBAProvisioningAvailable;
	}
	public void setRBAProvisioningAvailable(boolean isRBAProvisioningAvailable) {
		this.isRBAProvisioningAvailable = isRBAProvisioningAvailable;
	}
	public boolean isSecurityQuestionsChallengeValid() {
		return isSecurityQuestionsChallengeValid;
	}
	public void setSecurityQuestionsChallengeValid(
			boolean isSecurityQuestionsChallengeValid) {
		this.isSecurityQuestionsChallengeValid = isSecurityQuestionsChallengeValid;
	}
	public boolean isOnDemandChallengeValid() {
		return isOnDemandChallengeValid;
	}
	public void setOnDemandChallengeValid(boolean isOnDemandChallengeValid) {
		this.isOnDemandChallengeValid = isOnDemandChallengeValid;
	}
	public boolean isSecurityQuestionsConfigured() {
		return isSecurityQuestionsConfigured;
	}
	/**
	 * The reset setter sits between the configured accessors; placement has no effect on
	 * behaviour.
	 */
	public void setSecurityQuestionsReset(boolean isSecurityQuestionsReset) {
		this.isSecurityQuestionsReset = isSecurityQuestionsReset;
	}
	public boolean isSecurityQuestionsReset() {
		return isSecurityQuestionsReset;
	}
	public void setSecurityQuestionsConfigured(
			boolean isSecurityQuestionsConfigured) {
		this.isSecurityQuestionsConfigured = isSecurityQuestionsConfigured;
	}
	public boolean isODAProvisioningAvailable() {
		return isODAProvisioningAvailable;
	}
	public void setODAProvisioningAvailable(boolean isODAProvisioningAvailable) {
		this.isODAProvisioningAvailable = isODAProvisioningAvailable;
	}
	public int getNumberConfiguredSecondaryAuths() {
		return numberConfiguredSecondaryAuths;
	}
	public void setNumberConfiguredSecondaryAuths(
			int numberConfiguredSecondaryAuths) {
		this.numberConfiguredSecondaryAuths = numberConfiguredSecondaryAuths;
	}
	/**
	 * The getter uses a "get" prefix on a boolean, which JavaBeans introspection also accepts,
	 * exposing the property as canConfigureMoreSecondaryAuths.
	 */
	public boolean getCanConfigureMoreSecondaryAuths() {
		return canConfigureMoreSecondaryAuths;
	}
	public void setCanConfigureMoreSecondaryAuths(
			boolean canConfigureMoreSecondaryAuths) {
		this.canConfigureMoreSecondaryAuths = canConfigureMoreSecondaryAuths;
	}
	/**
	 * @return the principalRealmGUID
	 */
	public GUID getPrincipalRealmGUID() {
		return principalRealmGUID;
	}
	/**
	 * @param principalRealmGUID the principalRealmGUID to set
	 */
	public void setPrincipalRealmGUID(GUID principalRealmGUID) {
		this.principalRealmGUID = principalRealmGUID;
	}
	/**
	 * @return the principalRowVersion
	 */
	public long getPrincipalRowVersion() {
		return principalRowVersion;
	}
	/**
	 * @param principalRowVersion the principalRowVersion to set
	 */
	public void setPrincipalRowVersion(long principalRowVersion) {
		this.principalRowVersion = principalRowVersion;
	}
	/**
	 * @return the principalIdentitySourceGUID
	 */
	public GUID getPrincipalIdentitySourceGUID() {
		return principalIdentitySourceGUID;
	}
	/**
	 * @param principalIdentitySourceGUID the principalIdentitySourceGUID to set
	 */
	public void setPrincipalIdentitySourceGUID(GUID principalIdentitySourceGUID) {
		this.principalIdentitySourceGUID = principalIdentitySourceGUID;
	}
	/**
	 * @return the principalSecurityDomainGUID
	 */
	public GUID getPrincipalSecurityDomainGUID() {
		return principalSecurityDomainGUID;
	}
	/**
	 * @param principalSecurityDomainGUID the principalSecurityDomainGUID to set
	 */
	public void setPrincipalSecurityDomainGUID(GUID principalSecurityDomainGUID) {
		this.principalSecurityDomainGUID = principalSecurityDomainGUID;
	}
	public String getRbaDisplayName() {
		return rbaDisplayName;
	}
	public void setRbaDisplayName(String rbaDisplayName) {
		this.rbaDisplayName = rbaDisplayName;
	}
	public String getRbaDescription() {
		return rbaDescription;
	}
	public void setRbaDescription(String rbaDescription) {
		this.rbaDescription = rbaDescription;
	}
	public String getRbaImageLocation() {
		return rbaImageLocation;
	}
	public void setRbaImageLocation(String rbaImageLocation) {
		this.rbaImageLocation = rbaImageLocation;
	}
	public String getRedirectToSelfServiceURL() {
		return this.redirectToSelfServiceURL;
	}
	public void setRedirectToSelfServiceURL(String redirectToSelfServiceURL) {
		this.redirectToSelfServiceURL = redirectToSelfServiceURL;
	}
	public boolean isRbaPolicyUserAutoEnable() {
		return rbaPolicyUserAutoEnable;
	}
	public void setRbaPolicyUserAutoEnable(boolean rbaPolicyUserAutoEnable) {
		this.rbaPolicyUserAutoEnable = rbaPolicyUserAutoEnable;
	}
	
}
