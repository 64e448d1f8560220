package com.rsa.authmgr.internal.admin.exportimport.impl.batchjob;

/**
 * Export context that adds only a static exportFlag, shared across the whole process, to
 * AbstractJobContext.
 */
public class ExportJobContext extends AbstractJobContext
{
    public static boolean exportFlag = false;

    public ExportJobContext( AbstractBatchJobRunner runner )
    {
        super( runner );
    }
}
