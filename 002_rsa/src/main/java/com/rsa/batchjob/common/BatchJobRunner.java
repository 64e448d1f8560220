package com.rsa.batchjob.common;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

/**
 * The abstract base class of BatchJob runners.
 *  
 */
public abstract class BatchJobRunner
{
	private BatchJob batchJob = null;

	/**
	 * One static helper is shared by every runner. Until setBatchJobHelper is called, the
	 * permission checks throw, isJobCanceled returns false, and refreshProgress throws
	 * NullPointerException.
	 */
	protected static BatchJobHelper batchJobHelper = null;
	
	private final int DEFAULT_TIMEOUT = -1;

	/**
	 * Return the associated BatchmJob.
	 *
	 * @return the BatchJob
	 */
	public BatchJob getBatchJob()
	{
		return batchJob;
	}

	/**
	 * This method should be used anywhere the BatchJob parameters needs to be validated. For example the user's quota, input parameters, location, etc.
	 * 
	 * @throws InvalidArgumentException in case
	 *             of validation failure.
	 * @throws InsufficientPrivilegeException in case
	 *             of permission check failure.
	 */
	public abstract void validate() throws InvalidArgumentException, InsufficientPrivilegeException;

	/**
	 * This method is used to pass the BatchJob object.
	 * 
	 * @param batchJob
	 *            the BatchJob to be passed for starting the BatchJob
	 * @throws Exception if something went wrong
	 */
	public void setBatchJob(BatchJob batchJob) throws Exception
	{
		this.batchJob = batchJob;
	}

	/**
	 * This method is used to pass the BatchJobHelper object.
	 * 
	 * @param batchJobHelper
	 *            the BatchJobHelper to be passed
	 */
	
	public static void setBatchJobHelper(BatchJobHelper batchJobHelper)
	{
		BatchJobRunner.batchJobHelper = batchJobHelper;
	}

	/**
	 * This method can be used in the method <code>startBatchJob</code> of the BatchJobRunner.
	 * 
	 * @return <tt>true</tt> if the ongoing BatchJob is already canceled by the user
	 */
	protected boolean isJobCanceled()
	{
		// Throws NullPointerException if no job has been set. A job without an id is reported as
		// not canceled.
		GUID id = batchJob.getId();
		
		if (batchJobHelper != null && id != null) {
			return batchJobHelper.isBatchJobCanceled(id.getId());
		}
		else
			return  false;

	}

	/**
	 * Return whether the job will run as system.  Default to false, unless 
	 * a job runner implementer overrides this method.
	 * 
	 * @return false unless overridden
	 */
	public boolean runAsSystem() {
		return false;
	}

	/**
	 * This method is used to check whether the user has the permission to start the BatchJob or not.
	 * 
	 * @throws InsufficientPrivilegeException in case
	 *             of permission check failure.
	 */
	public abstract void checkAddJobPermission() throws InsufficientPrivilegeException;

	/**
	 * This method is used to check whether the user has the permission to query information of the batch job or not.
	 * 
	 * @throws InsufficientPrivilegeException if the user does not have the permission.
	 */
	public void checkLookupPermission() throws InsufficientPrivilegeException {
		// Without a helper the check fails closed by denying access, rather than allowing it.
		if(batchJobHelper == null) throw new InsufficientPrivilegeException("Unable to check permission!");
		batchJobHelper.checkOwnershipOrSuperAdmin(batchJob.getPrincipal());
	}

	/**
	 * This method is used to check whether the user has the permission to delete the batch job or not.
	 * 
	 * @throws InsufficientPrivilegeException if the user does not have the permission.
	 */
	public void checkDeletePermission() throws InsufficientPrivilegeException {
		if(batchJobHelper == null) throw new InsufficientPrivilegeException("Unable to check permission!");
		batchJobHelper.checkOwnershipOrSuperAdmin(batchJob.getPrincipal());
	}

	/**
	 * This method is used to check whether the user has the permission to cancel the batch job or not.
	 * 
	 * @throws InsufficientPrivilegeException if the user does not have the permission.
	 */
	public void checkCancelPermission() throws InsufficientPrivilegeException {
		if(batchJobHelper == null) throw new InsufficientPrivilegeException("Unable to check permission!");
		batchJobHelper.checkOwnershipOrSuperAdmin(batchJob.getPrincipal());
	}

	/**
	 * This is the method that BatchJobRunner sub class must implement to start the BatchJob.
	 * 
	 * @throws Exception if something went wrong
	 * @return the value of the status
	 */
	public abstract byte startBatchJob() throws Exception;

	/**
	 * The runner determines whether or not to run within a managed transaction.
	 * When false, subclass implementations must manage their own transactions.
	 * @return true if the transaction should be managed for the runner. 
	 */
	public abstract boolean requireTransaction();
	
	/**
	 * Returns the transaction timeout to use. The default of -1 means the timeout is not overridden.
	 * @return the custom transaction timeout value in terms of seconds, or the default value of -1 (do not override the timeout)
	 */
	public int getTransactionTimeout() {
		return DEFAULT_TIMEOUT;
	}
	
	/**
	 * Before restart, invoke cleanup.
	 * @throws Exception if something went wrong
	 */
    public void beforeRestart() throws Exception
    {
        // Restart runs the same cleanup as after a job execution. A subclass that overrides this
        // method must call cleanup itself.
        cleanup();
    }
	
	/**
	 * Clean up any resources allocated by a job execution.  Called before 
	 * a job is restarted.  
	 * @throws Exception if something went wrong
	 */
	public abstract void cleanup() throws Exception;

	/**
	 * update progress
	 */
	protected void refreshProgress()
	{
		// Needs the helper, a job and a job id to be set; if any is null, this throws
		// NullPointerException.
		batchJobHelper.updateProgress(batchJob.getId().getId(), batchJob.getFinishedNumber(), batchJob.getTotalNumber(), batchJob.getProgressMsg());
	}
}
