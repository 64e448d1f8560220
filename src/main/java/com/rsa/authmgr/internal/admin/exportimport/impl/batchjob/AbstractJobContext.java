/*
 * Gives export and import work a view of its runner. The job name and id are captured once, when
 * the context is built, and progress updates are forwarded back to the runner.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

public abstract class AbstractJobContext
{
    private final AbstractBatchJobRunner runner;

    private final String jobName;
    private final String jobId;

    /**
     * Shared by all runners: when true, their add-permission checks always throw, and export
     * cleanup skips its null-result check.
     */
    public static boolean permissionsDisabled = false;

    public AbstractJobContext( AbstractBatchJobRunner runner )
    {
        this.runner = runner;
        // Reads the batch job in the constructor, so the runner must already have its job set.
        this.jobName = runner.getBatchJob().getName();
        this.jobId = runner.getBatchJob().getId().getId();
    }

    public void updateProgress( int finishedNumber, int totalNumber, String progressMsg )
    {
        runner.updateProgress( finishedNumber, totalNumber, progressMsg );
    }

    public String getJobName()
    {
        return jobName;
    }

    public String getJobId()
    {
        return jobId;
    }
}
