package com.rsa.ims.batchjob;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobStatus;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;

/**
 * An interface with methods to manage batch job object
 */
public interface BatchJobProcessor {
	/**
	 * add a batch job for processing
	 * 
	 * @param job
	 * @return the guid of the added batch job
	 * @throws BatchJobFailedException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws UnexpectedDataStoreException
	 */
	GUID addBatchJob(BatchJob job) throws BatchJobFailedException, InsufficientPrivilegeException,
			InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * add a new recurring schedule job
	 * 
	 * @param schedule
	 *            the schedule job to add
	 * @param reschedule
	 *            a boolean to indicate if the schedule is being rescheduled.
	 * @return the GUID of the new scheduled job
	 * @throws BatchJobFailedException
	 * @throws InsufficientPrivilegeException
	 * @throws UnexpectedDataStoreException
	 * @throws InvalidArgumentException
	 */
	GUID addScheduleJob(ScheduleJob schedule, boolean reschedule) throws BatchJobFailedException,
			InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * add a new recurring schedule job
	 * 
	 * @param job
	 * @return the GUID of the new scheduled job
	 * @throws BatchJobFailedException
	 * @throws InsufficientPrivilegeException
	 * @throws UnexpectedDataStoreException
	 * @throws InvalidArgumentException
	 */
	GUID addScheduleJob(ScheduleJob job) throws BatchJobFailedException, InsufficientPrivilegeException,
			UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * update a batch job
	 * 
	 * @param job
	 * @param completed
	 */
	void updateBatchJob(BatchJob job, boolean completed);

	/**
	 * update a schedule job
	 * 
	 * @param schedule
	 * @return a new GUID if the update is going to rebuild the schedule or null if not
	 * @throws BatchJobFailedException
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws UnexpectedDataStoreException
	 * @throws InvalidArgumentException
	 */
	GUID updateScheduleJob(ScheduleJob schedule) throws BatchJobFailedException, DataNotFoundException,
			InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidArgumentException;

	/**
	 * cancel a schedule job
	 * 
	 * @param id
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	void cancelSchedule(GUID id) throws InsufficientPrivilegeException, DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * cancel all batch jobs for the schedule
	 * 
	 * @param id
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	void cancelBatchJob(GUID id) throws InsufficientPrivilegeException, DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * get a batch job
	 * 
	 * @param id
	 * @return a batch job object
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	BatchJob lookupBatchJob(GUID id) throws InsufficientPrivilegeException, DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * get the status of a batch job
	 * 
	 * @param id
	 * @return a batch job status object
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	BatchJobStatus checkBatchJobStatus(GUID id) throws InsufficientPrivilegeException, DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * get a schedule
	 * 
	 * @param id
	 * @return a schedule job object
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	ScheduleJob lookupScheduleJob(GUID id) throws InsufficientPrivilegeException, DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * delete a batch job
	 * 
	 * @param id
	 * @param markDeleted
	 *            if set to true, the job wil be marked deleted - to be removed by batch job cleanup task. if set to
	 *            false, the job will be removed immediately.
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 * @throws UnexpectedDataStoreException
	 */
	void deleteBatchJob(GUID id, boolean markDeleted) throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * delete all batch jobs for the schedule
	 * 
	 * @param id
	 * @param markDeleted
	 *            if set to true, the job wil be marked deleted - to be removed by batch job cleanup task. if set to
	 *            false, the job will be removed immediately.
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws InvalidArgumentException
	 * @throws UnexpectedDataStoreException
	 */
	void deleteScheduleJob(GUID id, boolean markDeleted) throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, UnexpectedDataStoreException;

	/**
	 * a method to search batch jobs for a principal
	 * 
	 * @param schedule
	 * @param principal
	 *            the distinguished name of the principal to search for.
	 * @return an array of batch jobs
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	BatchJob[] getPrincipalBatchJobs(GUID schedule, String principal) throws InsufficientPrivilegeException,
			DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * a method to search schedules for a principal
	 * 
	 * @param instance
	 *            the application instance GUID
	 * @param principal
	 *            the distinguished name of the principal to search for.
	 * @return an array of schedule job objects
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnexpectedDataStoreException
	 */
	ScheduleJob[] getPrincipalScheduleJobs(GUID instance, String principal) throws InsufficientPrivilegeException,
			DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * re-start unfinished jobs
	 * 
	 * @throws BatchJobFailedException
	 * @throws InsufficientPrivilegeException
	 * @throws UnexpectedDataStoreException
	 */
	void restartUnfinishedJobs() throws BatchJobFailedException, InsufficientPrivilegeException,
			UnexpectedDataStoreException;

	/**
	 * cancel schedules that ran too long, clean up old batch jobs and schedules that have no active schedules
	 */
	void cleanAgedJobsAndSchedules();

	/**
	 * search batch jobs
	 * 
	 * @param filter
	 * @param maxResultSize
	 * @return an array of batch jobs
	 * @throws UnexpectedDataStoreException
	 */
	BatchJob[] searchBatchJob(Filter filter, int maxResultSize) throws UnexpectedDataStoreException;

	/**
	 * search a schedules
	 * 
	 * @param filter
	 * @param maxResultSize
	 * @return an array of schedule job objects
	 * @throws UnexpectedDataStoreException
	 */
	ScheduleJob[] searchScheduleJob(Filter filter, int maxResultSize) throws UnexpectedDataStoreException;
}
