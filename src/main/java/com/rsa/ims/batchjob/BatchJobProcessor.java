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
 * Batch Job Processor
 * 
 */
public interface BatchJobProcessor
{
    /**
     * Add a batch job.
     * 
     * @param job the batch job.
     * @return the batch job instance id.
     * @throws BatchJobFailedException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public GUID addBatchJob(BatchJob job)
        throws BatchJobFailedException, InsufficientPrivilegeException, InvalidArgumentException, UnexpectedDataStoreException;

    /**
     * Add a schedule job.
     * 
     * @param job the schedule job.
     * @return the schedule job instance id.
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public GUID addScheduleJob(ScheduleJob job)
        throws BatchJobFailedException, InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidArgumentException;

    
    /**
     * Add a not recurring scheduled job with optional DB share lock (safety for 
     * certain programmed job).
     * 
     * @param job the schedule job.
     * @param useSchQLock indicates if the job is lock scheduled on DB level - run only on 
     * one app instance at the same time
     * @return the schedule job instance id.
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public GUID addScheduleJob(ScheduleJob job, boolean useSchQLock)
        throws BatchJobFailedException, InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidArgumentException;
    
    /**
     * Calls batch job dao implementation (without any security checks);
     * Used for batch job status updates.
     * @param batchJob
     * @param forceUpdate - force the update if status (FAILED, COMPLETED) is already set
     */
    public void updateBatchJob(BatchJob batchJob, boolean forceUpdate);
    
    /**
     * Update a schedule job.
     * 
     * @param job the schedule job.
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public GUID updateScheduleJob(ScheduleJob job)
        throws BatchJobFailedException, DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidArgumentException;

    /**
     * Cancel a schedule job.
     * 
     * @param id the schedule job id.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public void cancelSchedule(GUID id)
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Cancel a batch job.
     * 
     * @param id the batch job instance id.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public void cancelBatchJob(GUID id)
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Lookup a batch job.
     * 
     * @param id the batch job instance id.
     * @return BatchJob the batch job.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public BatchJob lookupBatchJob(GUID id)
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Check the status of a batch job.
     * 
     * @param id the batch job instance id.
     * @return BatchJobStatus the batch job status.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public BatchJobStatus checkBatchJobStatus(GUID id)
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Lookup a schedule job.
     * 
     * @param id the schedule job id.
     * @return ScheduleJob the schedule job.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public ScheduleJob lookupScheduleJob(GUID id)
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Delete a batch job. Job must have status COMPLETED, FAILED or CANCELLED to be deleted
     * @param id
     * @param rightsBypass - if true, no authorization rules are applied
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public void deleteBatchJob(GUID id, boolean rightsBypass)
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException;

    /**
     * Delete a schedule job.
     * 
     * @param id
     * @param rightsBypass - if true, no authorization rules are applied
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public void deleteScheduleJob(GUID id, boolean rightsBypass)
        throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException;

    /**
     * Retrieve batch jobs by principal.
     * 
     * @param principalId the principal id.
     * @param principal the principal reference.
     * @return an array of batch jobs.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public BatchJob[] getPrincipalBatchJobs(GUID principalId, String principal)
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Retrieve schedule jobs by principal.
     * 
     * @param principalId the principal id.
     * @param principal the principal reference.
     * @return an array of schedule jobs.
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public ScheduleJob[] getPrincipalScheduleJobs(GUID principalId, String principal)
        throws InsufficientPrivilegeException, DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Go through unfinished jobs to restart
     * 
     * @throws BatchJobFailedException
     * @throws InsufficientPrivilegeException
     * @throws UnexpectedDataStoreException
     */
    public void restartUnfinishedJobs()
        throws BatchJobFailedException, InsufficientPrivilegeException, UnexpectedDataStoreException;

    /**
     * clean any aged jobs - able to be invoked from other components
     */
    public void cleanAgedJobsAndSchedules();

    /**
     * Searches batch jobs matching the filter, returning at most maxResults entries. Unlike most
     * lookups here, it declares only UnexpectedDataStoreException, so callers get no privilege or
     * not-found exception from it.
     */
    public BatchJob[] searchBatchJob(Filter filter, int maxResults) throws UnexpectedDataStoreException;

    /**
     * Searches schedule jobs matching the filter, capped at maxResults. Like searchBatchJob it
     * declares no privilege or not-found exceptions, only UnexpectedDataStoreException for store
     * failures.
     */
    public ScheduleJob[] searchScheduleJob(Filter filter, int maxResults) throws UnexpectedDataStoreException;

    /**
     * Clean jobs that should not run with the custom defined scheduling model 
     * (on special scheduling model jobs can be running only on one designated app node).
     */
    public void cleanJobsRestrictedToNonExistingInstances();
    
    /**
     * The BeanId of this bean (used in spring configs as well)
     * 
     * Can be used to locate / verify declaration of this bean in spring configs
     */
    public final static String BEAN_ID = "BatchJobProcessor";
    
}
