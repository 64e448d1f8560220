package com.rsa.authmgr.internal.admin.batchjob;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * Runner interface for the tester batch job.
 */
public interface TesterBatchJobRunner
{
    /** A category for the batch jobs. */
	public static final String CATEGORY = TesterBatchJob.CATEGORY;
	
	/** The bean name to find this object in the application context. */
    public static final String BEAN_NAME = "TesterBatchJobRunner";

    
    /**
     * Validate that the user has permission to make the job run request
     * and that the job is ready to be run. Throws an exception if it cannot
     * be run in its current state.
     * 
     * @throws InvalidArgumentException is the batch job has not been set
     * up correctly and the request cannot be accepted.
     * @throws InsufficientPrivilegeException if the user doesn't have permission
     * to run the job
     */
    public void validate()
    	throws InvalidArgumentException, InsufficientPrivilegeException;

    /** Checks if the caller is authorized to add a job.
     * @throws InsufficientPrivilegeException if the caller is not authorized.
     */
    public void checkAddJobPermission() throws InsufficientPrivilegeException;

    /** Checks if the caller is authorized to lookup a job.
     * @throws InsufficientPrivilegeException if the caller is not authorized.
     */
    public void checkLookupPermission() throws InsufficientPrivilegeException;

    /**
     * Runs the code for this job.
     *
     * @return A value representing the ending job status after the job has successfully finished.
     * @throws Exception If there is any error with any of the data.
     */
    public abstract byte startBatchJob()
    	throws Exception;



    /**
     * Returns whether this runner requires a transaction. 
     * 
     * @return True if a transaction should be used. False otherwise.
     */
    public boolean requireTransaction();
}
