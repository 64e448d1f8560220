package com.rsa.ims.batchjob.sql;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.ScheduleJob;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Data store access for batch jobs and schedule jobs. Statuses are passed as byte codes, and lists
 * are returned as arrays. Most operations report store failures through
 * UnexpectedDataStoreException, and the deletes also declare DataNotFoundException for a missing
 * id. getExpiredBatchJobs, the connection methods and the logging methods declare no checked
 * exception, so they cannot signal a failure that way. A Connection obtained from getConnection is
 * handed back through closeConnection.
 */
public interface BatchJobAccess {

    /**
     * Get a database connection.
     * 
     */
    Connection getConnection();

    /**
     * Save the batch job into database.
     * 
     * @param job Batch job to persist
     */
    void saveBatchJob(BatchJob job) throws UnexpectedDataStoreException;

    /**
     * Save the schedule job into database.
     * 
     * @param job Schedule job to persist
     */
    void saveScheduleJob(ScheduleJob job) throws UnexpectedDataStoreException;

    /**
     * Mark the batch job as canceled.
     * 
     * @param jobId Batch job identifier
     */
    void cancelBatchJob(String jobId) throws UnexpectedDataStoreException;

    /**
     * Mark the batch job as <tt>status</tt>.
     * 
     * @param jobId Batch job identifier
     * @param status Status of batch job
     * @param statusMsg Job status message
     * @param handledBy The ID of the node that the batch job was handled by
     * @param scheduleId The ID of the schedule job for this batch
     */
    void updateBatchJobStatus(String jobId, byte status, String statusMsg,
            String handledBy, String scheduleId) throws UnexpectedDataStoreException;

    /**
     * Update the result of the batch job.
     * 
     * @param job Job to update
     */
    void updateBatchJobResult(BatchJob job) throws UnexpectedDataStoreException;

    /**
     * Update a batch job progress info.
     * 
     * @param jobId Job id
     * @param completedItem Number of items finished processing
     * @param totalItem Total number of items in the job
     * @param progressMsg Progress message to store
     * @throws UnexpectedDataStoreException 
     */
    void updateBatchJobProgress(String jobId, int completedItem, int totalItem,
            String progressMsg) throws UnexpectedDataStoreException;

    /**
     * Update the status of a schedule job.
     * 
     * @param jobId Schedule job ID
     * @param statusId Schedule job status ID to be set
     * @param recurring Whether the job is recurring
     */
    void updateScheduleStatus(String jobId, byte statusId, boolean recurring)
        throws UnexpectedDataStoreException;
    
    /**
     * Get the number of running Batch jobs for a schedule.
     * 
     * @param jobId Schedule job identifier
     * @return Number of running Batch jobs for a schedule
     */
    int getRunningJobCountForSchedule(String jobId) throws UnexpectedDataStoreException;

    /**
     * Load a batch job by job id.
     * 
     * @param id ID of the batch job to load
     * @return BatchJob object
     */
    BatchJob loadBatchJob(String id) throws UnexpectedDataStoreException;

    /**
     * Load schedule job by job id.
     * 
     * @param id ID of the schedule job
     * @return ScheduleJob object
     * @throws UnexpectedDataStoreException 
     */
    ScheduleJob loadScheduleJob(String id) throws UnexpectedDataStoreException;
    
    /**
     * Delete a batch job.
     * 
     * @param id ID of the batch job to delete
     * @throws DataNotFoundException 
     * @throws UnexpectedDataStoreException 
     */
    void deleteBatchJob(String id) throws DataNotFoundException, UnexpectedDataStoreException;

    /**
     * Delete schedule job by job id.
     * 
     * @param id ID of the schedule job to delete
     * @throws DataNotFoundException 
     * @throws UnexpectedDataStoreException 
     */
    void deleteScheduleJob(String id) throws DataNotFoundException, UnexpectedDataStoreException;
    
    /**
     * Get the Batch jobs of a principal. 
     * 
     * @param principalId Principal ID
     * @param realm Realm of the principal
     * @return List of batch job
     */
    BatchJob[] getPrincipalBatchJobs(String principalId, String realm) throws UnexpectedDataStoreException;

    /**
     * Get a list of unfinished/uncancel'd Batch jobs.
     * 
     * @param realm Realm to search
     * @return List of batch job
     */
    BatchJob[] getUnfinishedBatchJobs(String realm) throws UnexpectedDataStoreException;

    /**
     * Get the Schedule jobs of a principal. 
     * 
     * @param principalId Principal ID
     * @param realm Realm of the principal
     * @return List of schedule job
     */
    ScheduleJob[] getPrincipalScheduleJobs(String principalId, String realm)
        throws UnexpectedDataStoreException;

    /**
     * Get a list of unfinished/uncancel'd Schedule jobs.
     * 
     * @param realm Realm to search
     * @return List of schedule job
     */
    ScheduleJob[] getUnfinishedScheduleJobs(String realm) throws UnexpectedDataStoreException;

    /***
     * Search batch jobs using the given filter
     * 
     * @param filter Search criteria
     * @param maxRec Maximum records to return
     * @return List of matching BatchJob
     */
    BatchJob[] searchBatchJob(Filter filter, int maxRec)
        throws UnexpectedDataStoreException;

    /***
     * Search batch jobs using the given filter and sort order
     * 
     * @param filter Search criteria
     * @param maxRec Maximum records to return
     * @param sortField Field to sort by
     * @param sortOrder Sort order
     * @return List of matching BatchJob
     */
    BatchJob[] searchBatchJob(Filter filter, int maxRec, String sortField, List<String> sortOrder)
        throws UnexpectedDataStoreException;

    /**
     * Search schedule jobs using the given filter.
     * 
     * @param filter Search criteria
     * @param maxRec Maximum records to return
     * @return List ofScheduleJob meeting the given criteria
     */
    ScheduleJob[] searchScheduleJob(Filter filter, int maxRec)
        throws UnexpectedDataStoreException;

    /**
     * Get all the batch jobs whose status has expired.
     * 
     * @return All the expired batch jobs.
     */
    BatchJob[] getExpiredBatchJobs();
    
    /**
     * Close the given connection.
     * 
     * @param connection Connection to close
     */
    void closeConnection(Connection connection);
    
    
    // SQL error log APIs.
    
    void logUnexpectedSQLException (SQLException oe, SystemActionKey actionKey);
    
    /**
     * Both logging methods take a SystemActionKey naming the operation that failed. This variant
     * carries no SQLException and is meant for an SQL update whose result was not what the
     * operation expected.
     */
    void logUnexpectedSQLUpdateResult (SystemActionKey actionKey);
    
    
}
