package com.rsa.ims.batchjob.impl;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * Removes aged jobs and schedules. It runs as system and outside a transaction.
 */
public class CleanerRunner extends BatchJobRunner{

	@Override
	public void checkAddJobPermission() throws InsufficientPrivilegeException {
		/*
		 * Only the system or a super admin may add the cleaner
		 */
		if( !super.batchJobHelper.getAuthorization().isSystemOrSuperAdmin() ){
			throw new InsufficientPrivilegeException("Insufficient privilege to add batch job cleanup job", 
					"INSUFFICIENT_PRIVILEGE",
					null);
		}
	}

	/**
	 * When the cleaner is currently running - don't allow cancel of itself
	 */
	@Override
	public void checkCancelPermission() throws InsufficientPrivilegeException {
		BatchJob	batchJob = getBatchJob();
		
		// Cancelling is refused while the job's status is 1, so a running cleaner cannot be
		// cancelled. This is why startBatchJob does not check for cancellation.
		if( super.batchJobHelper.getBatchJobStatus(batchJob.getId()) == 1 ){
			throw new InsufficientPrivilegeException("Batch job cleaner is currently executing. Cannot cancel job.", 
					"INSUFFICIENT_PRIVILEGE",
					null);
		}
		
		super.checkCancelPermission();
	}

	@Override
	public void cleanup() {
		// no clean up
	}

	@Override
	public boolean requireTransaction() {
		return false;
	}

	@Override
	public boolean runAsSystem() {
		return true;
	}

	@Override
	public byte startBatchJob() throws Exception {
		BatchJob batchJob = getBatchJob();
		
		/*
		 * Note that cancel is not allowed while running. So no need to check cancel operation
		 */
		
		batchJob.setTotalNumber(1);
		refreshProgress();
		
		BatchJobProcessor batchJobCleaner = (BatchJobProcessor)ComponentUtils.getBean("BatchJobProcessor");

		batchJobCleaner.cleanAgedJobsAndSchedules();

		batchJob.setFinishedNumber(1);
		refreshProgress();
		
		/*
		 * Status reported once the cleanup has run
		 */
		return 2;
	}

	@Override
	public void validate() {
	}

}
