package com.rsa.authmgr.internal.admin.backupmgt;

import com.rsa.batchjob.common.BatchJob;

/**
 * This class represents the system-defined batch job for scheduling backups of
 * the database.
 */
public class ScheduleDbBackupDTO extends BatchJob
{
	private static final long serialVersionUID = -2056328532332022687L;
	public static final String JOB_NAME = "Scheduled Backups Job";
	public static final String DEFAULT_CATEGORY_NAME = "System Maintenance";

	/**
	 * Constructor for db backup scheduling batch job.
	 */
	public ScheduleDbBackupDTO()
	{
		// The category and name are fixed on every instance so this job is always identified as
		// the system backup job.
		super();
		this.setCategory(DEFAULT_CATEGORY_NAME);
		this.setName(JOB_NAME);
	}

	/**
	 * Returns the batch job runner class name for the schedule db backup job.
	 * 
	 * @return the batch job runner class name for the schedule db backup job.
	 */
	public String retrieveBatchJobRunnerClassName()
	{
		// The batch framework uses this class name to pick the runner that executes the job.
		return ScheduleDbBackupJobRunner.class.getName();
	}

}
