package com.rsa.ims.authn.dal;

import com.rsa.common.GUID;

/**
 * Simple struct class that contains the policies for a given realm.
 */
public class SecurityDomainPolicies extends DomainObject {

	/* The realm's Guid. */
	private GUID securityDomainGuid;

	/* The Guid of the authentication policy. */
	private GUID authenticationPolicyGuid;

	/* The guid of the password policy. */
	private GUID passwordPolicyGuid;

	/* The guid of the lockout policy. */
	private GUID lockoutPolicyGuid;

	/* The guid of the emergency authentication policy. */
	private GUID emergencyAuthenticationPolicyGuid;

	/**
	 * Holds only guids for one security domain, one per policy kind. Any guid may be null when
	 * that kind is unassigned.
	 */
	public GUID getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	public void setSecurityDomainGuid(GUID securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	public GUID getAuthenticationPolicyGuid() {
		return authenticationPolicyGuid;
	}

	public void setAuthenticationPolicyGuid(GUID authenticationPolicyGuid) {
		this.authenticationPolicyGuid = authenticationPolicyGuid;
	}

	public GUID getLockoutPolicyGuid() {
		return lockoutPolicyGuid;
	}

	/**
	 * The getters and setters are interleaved, but each field has exactly one getter and one
	 * setter.
	 */
	public GUID getEmergencyAuthenticationPolicyGuid() {
		return emergencyAuthenticationPolicyGuid;
	}

	public void setLockoutPolicyGuid(GUID lockoutPolicyGuid) {
		this.lockoutPolicyGuid = lockoutPolicyGuid;
	}

	public void setEmergencyAuthenticationPolicyGuid(GUID emergencyAuthenticationPolicyGuid) {
		this.emergencyAuthenticationPolicyGuid = emergencyAuthenticationPolicyGuid;
	}

	public GUID getPasswordPolicyGuid() {
		return passwordPolicyGuid;
	}

	public void setPasswordPolicyGuid(GUID passwordPolicyGuid) {
		this.passwordPolicyGuid = passwordPolicyGuid;
	}
}
