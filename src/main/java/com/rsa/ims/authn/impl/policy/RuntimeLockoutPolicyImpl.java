/*
 * Holds and validates an account lockout policy: whether lockout is on, the failure count and time
 * window, and how a locked principal is released. The setters store values as given, and validate
 * calls validateWellFormed. That method requires a disabled policy to carry no other settings and
 * an enabled one to carry a consistent set. computeLockoutExpiration reads the millisecond copy
 * that setAutoUnlockIntervalSec keeps in step, so the interval must be set through that setter.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;

import java.util.Date;

public class RuntimeLockoutPolicyImpl extends RuntimePolicyBase implements
		RuntimeLockoutPolicy {

	private final static long MSEC_PER_SEC = 1000;

	private boolean enableUserLockout;
	private Integer maxFailedAttempts;
	private Long failedAttemptIntervalSec;
	private Boolean requireAdminUnlock;
	private Long autoUnlockIntervalSec;
	/**
	 * Set only by setAutoUnlockIntervalSec. It keeps its previous value (zero initially) when null
	 * is passed, so it is not cleared together with the seconds value.
	 */
	private long autoUnlockIntervalMillis;

	@Override
	public void validate() throws InvalidRuntimePolicyException {

		/* Check for malformed policy */
		validateWellFormed();

	}

	@Override
	public Date computeLockoutExpiration(Date finalFailureDate) {
		// Returns null both when an admin unlock is required and when the flag is unset. Otherwise
		// it adds the interval: a failure at t ms with a 300 s interval gives t + 300000 ms. A
		// null finalFailureDate throws only on the automatic path.
		return Boolean.FALSE.equals(requireAdminUnlock) ? new Date(
				finalFailureDate.getTime() + autoUnlockIntervalMillis) : null;
	}

	@Override
	public Boolean getRequireAdminUnlock() {
		return requireAdminUnlock;
	}

	@Override
	public void setRequireAdminUnlock(Boolean newAdminUnlock) {
		this.requireAdminUnlock = newAdminUnlock;
	}

	@Override
	public Long getAutoUnlockIntervalSec() {
		return autoUnlockIntervalSec;
	}

	@Override
	public void setAutoUnlockIntervalSec(Long newAutoUnlockIntervalSec) {
		this.autoUnlockIntervalSec = newAutoUnlockIntervalSec;
		if (newAutoUnlockIntervalSec != null) {
			// The multiplication is done in long, so a seconds value above Long.MAX_VALUE / 1000
			// wraps around.
			this.autoUnlockIntervalMillis = newAutoUnlockIntervalSec
					* MSEC_PER_SEC;
		}
	}

	@Override
	public boolean isEnableUserLockout() {
		return enableUserLockout;
	}

	@Override
	public void setEnableUserLockout(boolean newEnableUserLockout) {
		this.enableUserLockout = newEnableUserLockout;
	}

	@Override
	public Long getFailedAttemptIntervalSec() {
		return this.failedAttemptIntervalSec;
	}

	@Override
	public void setFailedAttemptIntervalSec(Long newFailedAttemptIntervalSec) {
		this.failedAttemptIntervalSec = newFailedAttemptIntervalSec;
	}

	@Override
	public Integer getMaxFailedAttempts() {
		return this.maxFailedAttempts;
	}

	@Override
	public void setMaxFailedAttempts(Integer newMaxFailedAttempts) {
		this.maxFailedAttempts = newMaxFailedAttempts;
	}

	/**
	 * This method validates the Lockout policy is well-formed.
	 */
	private void validateWellFormed() throws InvalidRuntimePolicyException {

		// getName comes from the base class; a null or empty name fails before any lockout field
		// is examined.
		if (getName() == null || "".equals(getName())) {
			throw new InvalidRuntimePolicyException(
					"Name is a required field.",
					"LOCKOUT_POLICY_NAME_REQUIRED");
		}

		// If the policy is not enabled, nothing else is checked.
		if (!enableUserLockout) {

			/*
			 * If the policy is disabled, do not allow other values to be set.
			 */
			if (this.maxFailedAttempts != null
					|| this.failedAttemptIntervalSec != null
					|| this.requireAdminUnlock != null
					|| this.autoUnlockIntervalSec != null) {
				throw new InvalidRuntimePolicyException(
						"Disabled policies should not contain other data.",
						"LOCKOUT_POLICY_MALFORMED_DISABLED");
			}

			return;
		}

		if (maxFailedAttempts == null || failedAttemptIntervalSec == null) {
			throw new InvalidRuntimePolicyException(
					"Enabled lockout policies must specify both the number of failed consecutive "
							+ "authentications which trigger a lockout, and the interval in which they must occur.",
					"LOCKOUT_POLICY_MISSING_MAX_FAILURE");
		}

		// Zero passes for both values. The window is compared after narrowing to int, so only its
		// low 32 bits decide whether it counts as negative.
		if (maxFailedAttempts < 0 || failedAttemptIntervalSec.intValue() < 0) {
			throw new InvalidRuntimePolicyException(
					"Enabled lockout policies must specify both the number of failed consecutive "
							+ "authentications which trigger a lockout, and the interval in which they must occur, "
							+ "must be greater than or equal to zero.",
					"LOCKOUT_POLICY_MALFORMED_MAX_FAILURE");
		}

		if (requireAdminUnlock == null) {
			throw new InvalidRuntimePolicyException(
					"Enabled lockout policies must indicate whether or not administrators are required to unlock users.",
					"LOCKOUT_POLICY_ADMIN_UNLOCK_UNSPECIFIED");
		}

		// Exactly one release path is allowed. Admin unlock forbids an interval, while automatic
		// unlock requires a non-negative one, which computeLockoutExpiration then adds to the
		// failure time.
		if (Boolean.TRUE.equals(requireAdminUnlock)) {
			if (autoUnlockIntervalSec != null) {
				throw new InvalidRuntimePolicyException(
						"Lockout policies that require the administrator to unlock "
								+ "principals may not specify an auto-unlock interval.",
						"LOCKOUT_POLICY_MALFORMED_ADMIN_UNLOCK");
			}
		} else {
			if (autoUnlockIntervalSec == null) {
				throw new InvalidRuntimePolicyException(
						"Lockout policies that do not require the administrator to unlock principals must specify "
								+ "an auto-unlock interval.",
						"LOCKOUT_POLICY_MISSING_UNLOCK_INTERVAL");
			}
			if (autoUnlockIntervalSec < 0) {
				throw new InvalidRuntimePolicyException(
						"Unlock interval must be greater than or equal to zero.",
						"LOCKOUT_POLICY_MALFORMED_UNLOCK_INTERVAL");
			}
		}

	}

}
