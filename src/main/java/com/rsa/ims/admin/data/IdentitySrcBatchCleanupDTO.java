/*
 * Describes the batch job that cleans up unresolvable registered users and groups in external
 * identity sources. The constructor applies a default name, description and category through the
 * BatchJob setters. The job carries an optional IdentitySourceCleanupConfig and names its runner
 * class as a string.
 */
package com.rsa.ims.admin.data;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.ims.admin.iscleanup.data.IdentitySourceCleanupConfig;

import java.io.Serializable;

public final class IdentitySrcBatchCleanupDTO extends BatchJob implements Serializable {
    private static final long serialVersionUID = 6331382753520115201L;
    /**
     * retrieveBatchJobRunnerClassName returns this as a plain string, so the runner class is named
     * here rather than referenced as a type.
     */
    private static final String BATCH_JOB_RUNNER_CLASS_NAME = "com.rsa.ims.admin.impl.IdentitySrcBatchCleanup";
    public final static String DEFAULT_CATEGORY_NAME = "Users and User Groups Cleanup";
    public final static String DEFAULT_IDENTSRC_SYS_CLEANUP_JOBNAME =
            "Unresolvable Users and User Groups Cleanup";
    private String key;
    /**
     * Stays null until setIdentitySourceCleanupConfig is called.
     */
    private IdentitySourceCleanupConfig identitySourceCleanupConfig = null;

    public IdentitySrcBatchCleanupDTO() {
        super();
        setName(DEFAULT_IDENTSRC_SYS_CLEANUP_JOBNAME);
        setDescription("Cleanup of unresolvable registered users and groups in external identity sources");
        setCategory(DEFAULT_CATEGORY_NAME);
    }

    public String retrieveBatchJobRunnerClassName() {
        return BATCH_JOB_RUNNER_CLASS_NAME;
    }

    public IdentitySourceCleanupConfig getIdentitySourceCleanupConfig() {
        return identitySourceCleanupConfig;
    }

    public void setIdentitySourceCleanupConfig(IdentitySourceCleanupConfig identitySourceCleanupConfig) {
        this.identitySourceCleanupConfig = identitySourceCleanupConfig;
    }
    
    /**
     * Returns ALLOW_ON_PRIMARY_ONLY for every instance, whatever the job's other settings.
     */
    public BatchJob.InstanceRestriction getInstanceRestriction() {
    	return BatchJob.InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }

}
