package com.rsa.ims.authn.dal;

/**
 * This class describes an emergency authentication policy of a particular security domain, including its user
 * lockout settings.
 * 
 */
public final class EmergencyAuthenticationPolicy extends ManagedPolicyDomainObject {

	/**
	 * Most lockout fields are boxed, so null can stand for "not set", while the flag
	 * enableUserLockout defaults to false.
	 */
	private String name;
	private boolean enableUserLockout;
	private Integer maxFailedAttempts;
	private Long failedAttemptIntervalSec;
	private Boolean requireAdminUnlock;
	private Long autoUnlockIntervalSec;
	/**
	 * A free-form string with no checks here. Callers must agree on its values.
	 */
	private String emergencyAuthenticationMethod;
	/**
	 * Get the name of this ManagedPolicyDomainObject.
	 * 
	 * @return the Name of this policy.
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Set the name for this ManagedPolicyDomainObject.
	 * 
	 * @param name
	 *            the name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getEmergencyAuthenticationMethod() {
		return emergencyAuthenticationMethod;
	}

	public void setEmergencyAuthenticationMethod(String emergencyAuthenticationMethod) {
		this.emergencyAuthenticationMethod = emergencyAuthenticationMethod;
	}

	/**
	 * May return null, so unboxing it directly can throw a NullPointerException.
	 */
	public Boolean getRequireAdminUnlock() {
		return requireAdminUnlock;
	}

	public void setRequireAdminUnlock(Boolean requireAdminUnlock) {
		this.requireAdminUnlock = requireAdminUnlock;
	}

	public Long getAutoUnlockIntervalSec() {
		return autoUnlockIntervalSec;
	}

	public void setAutoUnlockIntervalSec(Long autoUnlockIntervalSec) {
		this.autoUnlockIntervalSec = autoUnlockIntervalSec;
	}

	public boolean isEnableUserLockout() {
		return enableUserLockout;
	}

	public void setEnableUserLockout(boolean enableUserLockout) {
		this.enableUserLockout = enableUserLockout;
	}

	public Long getFailedAttemptIntervalSec() {
		return failedAttemptIntervalSec;
	}

	public void setFailedAttemptIntervalSec(Long failedAttemptIntervalSec) {
		this.failedAttemptIntervalSec = failedAttemptIntervalSec;
	}

	public Integer getMaxFailedAttempts() {
		return maxFailedAttempts;
	}

	public void setMaxFailedAttempts(Integer maxFailedAttempts) {
		this.maxFailedAttempts = maxFailedAttempts;
	}

}
