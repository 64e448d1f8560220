package com.rsa.authmgr.internal.admin.batchjob.impl;

import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResults;
import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResultsAccess;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Map;

/**
 * Base of the authentication manager's batch jobs: keeps the results of a run
 * (counts and the like, and the file it produced) beside the batch job.
 */
public abstract class AmBatchJobRunner extends BatchJobRunner {

    public static boolean flowFlag = false;
    public static boolean batchFlag = false;

    /**
     * Stores the results of this run.
     *
     * @param results named result values
     * @param fileDataId the file the run produced, or null
     */
    protected void storeResults(Map<String, String> results, GUID fileDataId) {
        // The results record is tied to this run's batch job by id, and the file id may be null.
        BatchJobResultsAccess access = getResultsAccess();
        BatchJobResults r = new BatchJobResults();
        r.setBatchJobId(getBatchJob().getId());
        r.setAttributes(results);
        r.setFileDataId(fileDataId);
        try {
            // A DuplicateDataException is rethrown unchecked as SystemException, so storing
            // results needs no throws clause.
            access.add(r);
        } catch (DuplicateDataException e) {
            throw new SystemException(e);
        }
    }

    /**
     * @return the store of batch job results
     */
    protected BatchJobResultsAccess getResultsAccess() {
        // Looked up on every call; subclasses can override this to use another store.
        return (BatchJobResultsAccess) ComponentUtils.getBean(BatchJobResultsAccess.BEAN_NAME);
    }

    /**
     * Undoes what a failed run left behind; by default a run leaves nothing to undo.
     */
    public void cleanup() throws Exception {
    }
}
