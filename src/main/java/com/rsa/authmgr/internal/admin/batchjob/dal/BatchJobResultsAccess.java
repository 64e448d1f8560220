package com.rsa.authmgr.internal.admin.batchjob.dal;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;

/**
 * An interface for accessing BatchJobResults values.
 */
public interface BatchJobResultsAccess
{

	/** The bean name to find this object in the application context. */
	public static final String BEAN_NAME = "BatchJobResultsAccess";
    
	/**
     * Adds a BatchJobResults object.
     *
     * @param batchResults The batch results object to add.
     * @return The id of the added results object.
     * @throws DuplicateDataException If a duplicate instance already exists.
     */
    public GUID add(
		BatchJobResults batchResults) throws DuplicateDataException;
    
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
    /**
     * Deletes a BatchJobResults object.
     *
     * @param batchResults The BatchJobResults object to delete.
     */
    public void delete(
		BatchJobResults batchResults);
    
	/**
     * Gets the results object for this id.
     *
     * @param batchJobId The id of the results object we wish to get.
     * @return The results object.
     * @throws DataNotFoundException If the id does not exist.
     */
	public BatchJobResults lookup(
		GUID batchJobId)
		throws DataNotFoundException;
	
	/**
     * Gets the results object for the batch job id.
	 * @param batchJobId The batch job id we are getting the results objects for.
     * @return The results object for the batch job.
     * @throws DataNotFoundException If the batch job id does not exist.
     */
	public BatchJobResults lookupByBatchId(
		GUID batchJobId)
		throws DataNotFoundException;
}
