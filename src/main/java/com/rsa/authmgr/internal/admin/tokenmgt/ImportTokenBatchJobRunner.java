package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public interface ImportTokenBatchJobRunner {
	
	/**
	 * Component name
	 */
	public static final String BEAN_NAME = "ImportTokenBatchJobRunner";
	
	/**
	 * Batch Job Category
	 */
	public static final String CATEGORY = "ImportTokensBatchJobCategory";
	
	public static final String IMPORT_TOKENS = "ImportTokens";

	/**
	 * Validates the properties of the batch job and, if necessary,
	 * resources required to execute the batch job.
	 * 
	 * @throws InvalidArgumentException
	 *             If the batch job is not in a valid state.
	 * @throws InsufficientPrivilegeException 
	 */
	void validate() throws InvalidArgumentException, InsufficientPrivilegeException;
	
	/**
	 * Checks if the invoker has sufficient privileges  to create/add a job to the Database.
	 * 
	 * @throws InsufficientPrivilegeException Exception can be thrown if the invoker does not have add job permission for the job category.
	 */
	void checkAddJobPermission() throws InsufficientPrivilegeException;
	
	/**
	 * Invoked when the batch job is started.
	 * 
	 * @throws Exception
	 *             an exception may be thrown by this method to indicate that the batch job failed.
	 * 
	 * @return the batch job status.
	 */
	byte startBatchJob() throws Exception;

	boolean requireTransaction();
}
