package com.rsa.ims.authn.dal;

/**
 * This class describes an user lockout policy upon which lockout evaluation of a particular security domain will be
 * based.
 * 
 */
public final class LockoutPolicy extends ManagedPolicyDomainObject {

	/**
	 * Boxed fields may be null when unset. Only enableUserLockout has a fixed default, which is
	 * false.
	 */
	private String name;
	private boolean enableUserLockout;
	private Integer maxFailedAttempts;
	private Long failedAttemptIntervalSec;
	private Boolean requireAdminUnlock;
	private Long autoUnlockIntervalSec;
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

	/**
	 * May return null, so callers that unbox it can throw a NullPointerException.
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
