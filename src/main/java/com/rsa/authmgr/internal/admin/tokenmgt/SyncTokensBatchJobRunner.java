/*
 * Contract for a batch job that synchronizes tokens: validate input and check permission to add
 * the job, start it, state whether it needs a transaction, then clean up.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public interface SyncTokensBatchJobRunner {

    /**
     * The bean name under which this runner is registered.
     */
    String BEAN_NAME = "SyncTokensBatchJobRunner";

    /**
     * The name given to the batch job this runner starts.
     */
    String BATCHJOB_NAME = "SyncTokens";

    void validate() throws InvalidArgumentException, InsufficientPrivilegeException;

    void checkAddJobPermission() throws InsufficientPrivilegeException;

    byte startBatchJob() throws Exception;

    boolean requireTransaction();

    void cleanup() throws Exception;

}
