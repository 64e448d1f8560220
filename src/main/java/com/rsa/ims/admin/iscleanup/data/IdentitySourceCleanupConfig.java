package com.rsa.ims.admin.iscleanup.data;

import com.rsa.batchjob.common.Schedule;

/**
 * Internal form of the identity source cleanup settings: whether the cleanup runs, its schedule,
 * the most principals it may clean up before it aborts, and the grace period in days before an
 * unresolvable principal is cleaned up.
 */
public class IdentitySourceCleanupConfig {

	private boolean cleanupEnabled;
	/**
	 * Null until it is set.
	 */
	private Schedule schedule;
	/**
	 * No range checks are made here. Zero or negative values are stored as given, and the code
	 * that reads the config decides what they mean.
	 */
	private int maxPrincipalsToClean;
	private int principalGracePeriodDays;

	public boolean isCleanupEnabled() {
		return this.cleanupEnabled;
	}

	public void setCleanupEnabled(final boolean argCleanupEnabled) {
		this.cleanupEnabled = argCleanupEnabled;
	}

	public Schedule getSchedule() {
		return this.schedule;
	}

	public void setSchedule(final Schedule argSchedule) {
		this.schedule = argSchedule;
	}

	public int getMaxPrincipalsToClean() {
		return this.maxPrincipalsToClean;
	}

	public void setMaxPrincipalsToClean(final int argMaxPrincipalsToClean) {
		this.maxPrincipalsToClean = argMaxPrincipalsToClean;
	}

	public int getPrincipalGracePeriodDays() {
		return this.principalGracePeriodDays;
	}

	public void setPrincipalGracePeriodDays(final int argPrincipalGracePeriodDays) {
		this.principalGracePeriodDays = argPrincipalGracePeriodDays;
	}

}
