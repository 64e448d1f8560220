/*
 * Base class for the code that executes one BatchJob. BatchJob.createBatchJobRunner attaches the
 * job through setBatchJob. A single static helper, installed once through setBatchJobHelper, is
 * shared by every runner. It answers cancel checks, owner-or-super-admin permission checks and
 * progress updates.
 */
package com.rsa.batchjob.common;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public abstract class BatchJobRunner {

	/**
	 * Static, so one instance serves all runners; it stays null until setBatchJobHelper is called.
	 */
	protected static BatchJobHelper batchJobHelper;
	
	private static final int DEFAULT_TIMEOUT = -1;

	private BatchJob batchJob = null;

	public BatchJob getBatchJob() {
		return batchJob;
	}

	public abstract void validate() throws InvalidArgumentException,
			InsufficientPrivilegeException;

	public void setBatchJob(BatchJob batchJob) throws Exception {
		this.batchJob = batchJob;
	}

	public static void setBatchJobHelper(BatchJobHelper batchJobHelper) {
		BatchJobRunner.batchJobHelper = batchJobHelper;
	}

	/**
	 * Returns false when no helper is installed or the job has no id yet. Otherwise it asks the
	 * helper, passing the id string.
	 */
	protected boolean isJobCanceled() {

		GUID id = batchJob.getId();

		if (batchJobHelper != null && id != null) {
			return batchJobHelper.isBatchJobCanceled(id.getId());
		} else {
			return false;
		}

	}

	public boolean runAsSystem() {
		return false;
	}

	public abstract void checkAddJobPermission()
			throws InsufficientPrivilegeException;

	/**
	 * Throws when no helper is installed. Otherwise the helper checks the job owner, so the job
	 * must be attached first. The delete and cancel checks below follow the same rule.
	 */
	public void checkLookupPermission() throws InsufficientPrivilegeException {
		if (batchJobHelper != null) {
			batchJobHelper.checkOwnershipOrSuperAdmin(batchJob.getPrincipal());
		} else {
			throw new InsufficientPrivilegeException(
					"Unable to check permission");
		}

	}

	public void checkDeletePermission() throws InsufficientPrivilegeException {

		if (batchJobHelper != null) {
			batchJobHelper.checkOwnershipOrSuperAdmin(batchJob.getPrincipal());
		} else {
			throw new InsufficientPrivilegeException(
					"Unable to check permission");
		}

	}

	public void checkCancelPermission() throws InsufficientPrivilegeException {

		if (batchJobHelper != null) {
			batchJobHelper.checkOwnershipOrSuperAdmin(batchJob.getPrincipal());
		} else {
			throw new InsufficientPrivilegeException(
					"Unable to check permission");
		}

	}

	public abstract byte startBatchJob() throws Exception;

	public abstract boolean requireTransaction();

	/**
	 * default value is the same as TransactionDefinition.TIMEOUT_DEFAULT
	 *
	 * @return this method gives an opportunity to the subclasses of this class
	 *         to set their own timeout period
	 */
	public int getTransactionTimeout() {
		return DEFAULT_TIMEOUT;
	}

	/**
	 * Called before the Batch Job is restarted; cleans up by default
	 */
	public void beforeRestart() throws Exception {
		cleanup();
	}

	public abstract void cleanup() throws Exception;

	protected void refreshProgress() {
		// Needs an installed helper and a job with an id. It sends the finished count, the total
		// and the message, keyed by the id string.
		batchJobHelper.updateProgress(batchJob.getId().getId(),
				batchJob.getFinishedNumber(), batchJob.getTotalNumber(),
				batchJob.getProgressMsg());
	}

}
