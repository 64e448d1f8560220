package com.rsa.authmgr.internal.admin.batchjob;

import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResults;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;

/**
 * An interface to administer BatchJobResults values. Allows the looking up
 * and updating of BatchJobResults.
 */
public interface BatchJobResultsAdministration
{

	/** The bean name to find this object in the application context. */
	public static final String BEAN_NAME = "BatchJobResultsAdministration";
    
	/**
     * Gets the results object for this batch job id.
     *
     * @param batchJobId The id of the batch job whose results we wish to get.
     * @return The results object.
     * @throws InsufficientPrivilegeException If the caller does not have permission to perform this operation.
     * @throws DataNotFoundException If the batch job id does not exist.
     */
	public BatchJobResults lookupResults(
		GUID batchJobId)
		throws DataNotFoundException, InsufficientPrivilegeException;
	
	/**
     * Updates the results object for a batch job.
     *
     * @param results The BatchJobResults object we wish to update.
     * @throws ConcurrentUpdateException If the data being updated is stale and cannot be updated.
     * @throws DataNotFoundException If the batch job id does not exist.
     * @throws DuplicateDataException If the new data would be a duplicate of existing data.
     */
	public void update(
		BatchJobResults results)
        throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException;
}
