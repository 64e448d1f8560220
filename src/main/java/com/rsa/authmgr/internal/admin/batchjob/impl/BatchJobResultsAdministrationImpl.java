package com.rsa.authmgr.internal.admin.batchjob.impl;

import com.rsa.authmgr.internal.admin.batchjob.BatchJobResultsAdministration;
import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResults;
import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResultsAccess;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;

/**
 * Implementation of BatchJobResultsAdministration 
 */
public class BatchJobResultsAdministrationImpl
    implements BatchJobResultsAdministration
{
    private BatchJobResultsAccess resultsAccess;

    /**
     * Look up the batch job results by batch job ID.
     *
     * @param batchJobId batch job ID
     * @return batch job results
     * @throws DataNotFoundException      if @p{batchJobId} is invalid
     * @throws InsufficientPrivilegeException if the user does not have sufficient
     *                                    privilege to retrieve the batch job results.
     */
    public BatchJobResults lookupResults(GUID batchJobId) throws DataNotFoundException, InsufficientPrivilegeException
    {
        return resultsAccess.lookupByBatchId(batchJobId);
    }

    /**
     * Update the batch job results object in the data store.
     *
     * @param object - the Data Transfer Object representing the batch job results to
     *               be updated.
     * @throws ConcurrentUpdateException if the data store is updated by another
     *                                   process.
     * @throws DataNotFoundException             if <code>object</code> does not identify an object
     *                                   that is already in the data store.
     * @throws DuplicateDataException    if the update would create duplicate data.
     */
    public void update( BatchJobResults object )
        throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException
    {
        resultsAccess.update( object );
    }

    public void setResultsAccess( BatchJobResultsAccess resultsAccess )
    {
        this.resultsAccess = resultsAccess;
    }
}
