package com.rsa.ims.audit;

import com.rsa.batchjob.common.BatchJob;

/**
 * Batch job entry for copying CLU audit logs; the work itself is done by CLUAuditLogRunner.
 */
public class CLUAuditLogJob extends BatchJob {

    /** for serialization */
    private static final long serialVersionUID = -477804672544665092L;

    /** Default name for this job */
    private static final String JOB_NAME = "Copy CLU Audit Logs Job";

    /**
     * Create a new instance of CLUAuditLogJob and initialize the job name
     * to the default value
     */
    public CLUAuditLogJob() {
        // Category and name are set at construction, so every instance shows the same defaults
        // until they are changed.
        setCategory("System Maintenance");
        // The name comes from the JOB_NAME constant, so every new instance starts with the same
        // display name.
        setName(JOB_NAME);
    }

    /**
     * Returns the class name of the actual runnable BatchJobRunner class for this BatchJob
     *
     * @return BatchJobRunner class name
     */
    @Override
    public String retrieveBatchJobRunnerClassName() {
        // Using getName on the class literal keeps the returned name correct if the runner class
        // is renamed or moved to another package.
        return CLUAuditLogRunner.class.getName();
    }

    /**
     * The CLU audit logs are copied from the database, so the job runs on the primary instance,
     * as the other database maintenance jobs do.
     *
     * @return ALLOW_ON_PRIMARY_ONLY
     */
    @Override
    public InstanceRestriction getInstanceRestriction() {
        return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }
}
