package com.rsa.ims.batchjob.impl;

import com.rsa.batchjob.common.BatchJob;

/**
 * The batch and schedule job cleaner.
 */
public class Cleaner extends BatchJob {

	/**
	 * Kept fixed so serialized jobs stay readable after the class changes.
	 */
	private static final long serialVersionUID = -477844672544665422L;
	
	private static final String JOB_NAME = "Batch and Schedule Job Cleaner";
	
	/**
	 * Sets the category and name of the job.
	 */
	public Cleaner() {
		setCategory("System Maintenance");
		setName(JOB_NAME);
	}
	
	/**
	 * The class name of the job runner.
	 * 
	 * @see com.rsa.batchjob.common.BatchJob#retrieveBatchJobRunnerClassName()
	 */
	@Override
	public String retrieveBatchJobRunnerClassName() {
		// This runner class is what createBatchJobRunner instantiates for this job.
		return CleanerRunner.class.getName();
	}

	@Override
	public InstanceRestriction getInstanceRestriction() {
		// Declares that this cleaner is allowed on the primary instance only.
		return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
	}
}
