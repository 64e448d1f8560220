/*
 * Holds the collaborators that export and import job runners share, and pushes progress from a
 * running job onto its batch job record. The setters inject the export/import manager and the
 * authorization before a job runs. updateProgress writes the finished count, total and message
 * onto the job returned by getBatchJob, then calls refreshProgress.
 */
package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

import com.rsa.authmgr.internal.admin.exportimport.ExportImportManager;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;

public abstract class AbstractBatchJobRunner extends BatchJobRunner
{
    protected static final TraceLog trace = TraceLog.getTraceLogger( AbstractBatchJobRunner.class );
    protected static final AuditLog audSysLogger = AuditLogFactory.getLog(AbstractBatchJobRunner.class);

    protected ExportImportManager exportImportManager;
    protected Authorization authorization;

    /**
     * Public static, so a single value is shared by every runner instance rather than held per
     * job.
     */
    public static int mode;

    public void setExportImportManager( ExportImportManager exportImportManager )
    {
        this.exportImportManager = exportImportManager;
    }

    public void setAuthorization( Authorization authorization )
    {
        this.authorization = authorization;
    }

    public void updateProgress( int finishedNumber, int totalNumber, String progressMsg )
    {
        BatchJob job = getBatchJob();
        job.setFinishedNumber( finishedNumber );
        job.setTotalNumber( totalNumber );
        job.setProgressMsg( progressMsg );

        // refreshProgress runs only after all three setters, so the refresh sees the finished
        // count, total and message of one update together rather than a mix of old and new values.
        refreshProgress();
    }
}
