package com.rsa.admin.data;

import com.rsa.batchjob.common.Schedule;

import java.io.Serializable;

/**
 * Encapsulates attributes of an identity source needed to schedule System Cleanup.
 */
public final class IdentitySourceSystemCleanupDTO
	implements Serializable
{
	/** UID for serialization. */
	static final long serialVersionUID = 6214475706574868341L;

	/** Indicates that there is no limit on the number of users that may be deleted. */
	public static final int UNLIMITED_OBJECTS = 0;

	/** Indicates that no grace period is in effect. */
	public static final int NO_GRACE_PERIOD = 0;

	/** Indicates whether System Cleanup is enabled for this identity source. */
	private boolean cleanupEnabled = false;

	/** Schedule for running System Cleanup */
	private Schedule schedule = null;

	/** Maximum number of individual principals to clean at once. */
	private int maxPrincipalsToClean = UNLIMITED_OBJECTS;

	/**
	 * Number of days to wait before a principal is cleaned.
	 * This is the length of the grace period, during which
	 * a principal that is not found may return to the source.
	 */
	private int principalGracePeriodDays = NO_GRACE_PERIOD;

	/** Constructor */
	public IdentitySourceSystemCleanupDTO()
	{
	}

	/**
	 * Answer whether System Cleanup is enabled for this identity source.
	 * @return true if the cleanup feature is enabled, false otherwise.
	 */
	public boolean isCleanupEnabled()
	{
		// It defaults to false, so cleanup stays off until this is set.
		return cleanupEnabled;
	}

	/**
	 * Method to set whether system cleanup is enabled for this identity source.
	 * @param aCleanupEnabled
	 */
	public void setCleanupEnabled(final boolean aCleanupEnabled)
	{
		this.cleanupEnabled = aCleanupEnabled;
	}

	/**
	 * Answer the schedule on which System Cleanup runs on this identity source.
	 * @return the schedule.
	 */
	public Schedule getSchedule()
	{
		// Null until set. Nothing here requires a schedule when cleanup is enabled.
		return schedule;
	}

	/**
	 * Method to set the schedule on which System Cleanup runs.
	 * @param schedule
	 */
	public void setSchedule(final Schedule schedule)
	{
		this.schedule = schedule;
	}

	/**
	 * Answer the maximum number of principals that System Cleanup can clean.
	 * @return the number.
	 */
	public int getMaxPrincipalsToClean()
	{
		// 0, the value of UNLIMITED_OBJECTS, means no limit. It is the default, so an unset DTO
		// places no cap on deletions.
		return maxPrincipalsToClean;
	}

	/**
	 * Method to set the maximum number of principals that System Cleanup can clean.
	 * @param maxPrincipalsToClean
	 */
	public void setMaxPrincipalsToClean(final int maxPrincipalsToClean)
	{
		// Negative values are not rejected here. Only 0 has the unlimited meaning defined in this
		// class.
		this.maxPrincipalsToClean = maxPrincipalsToClean;
	}

	/**
	 * Answer the number of days to wait before a principal is cleaned.
	 * This is the length of the grace period, during which
	 * a principal that is not found may return to the source.
	 * @return the number.
	 */
	public int getPrincipalGracePeriodDays()
	{
		// 0, the value of NO_GRACE_PERIOD, means a principal that is not found can be cleaned with
		// no wait.
		return principalGracePeriodDays;
	}

	/**
	 * Method to set the number of days to wait before a principal is cleaned.
	 * This is the length of the grace period, during which
	 * a principal that is not found may return to the source.
	 * @param principalGracePeriodDays
	 */
	public void setPrincipalGracePeriodDays(final int principalGracePeriodDays)
	{
		// It counts whole days. No upper or lower bound is enforced.
		this.principalGracePeriodDays = principalGracePeriodDays;
	}
}
