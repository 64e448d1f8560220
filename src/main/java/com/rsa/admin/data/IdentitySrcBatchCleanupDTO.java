/*
 * Describes a batch job for cleaning up orphaned registered users and groups in identity sources.
 * The constructor fills in its name, description and category, and the overrides name the runner
 * class and limit the job to the primary instance.
 */
package com.rsa.admin.data;

import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;

public final class IdentitySrcBatchCleanupDTO extends BatchJob implements Serializable
{
  private static final long serialVersionUID = 6331382753520115201L;
  /**
   * The runner is given by name rather than as a class reference, so this type has no compile-time
   * dependency on it.
   */
  private static final String BATCH_JOB_RUNNER_CLASS_NAME = "com.rsa.ims.admin.impl.IdentitySrcBatchCleanup";
  
  public static final String DEFAULT_IDENTSRC_SYS_CLEANUP_JOBNAME = "Identity Sources Cleanup Job";
  
  private String key;

  public IdentitySrcBatchCleanupDTO()
  {
    this.setName(DEFAULT_IDENTSRC_SYS_CLEANUP_JOBNAME);
    this.setDescription("Identity source system cleanup of orphaned registered users and groups");
    this.setCategory("System Maintenance");
  }
  
  @Override
  public String retrieveBatchJobRunnerClassName()
  {
    return BATCH_JOB_RUNNER_CLASS_NAME;
  }

  /**
   * The cleanup works on the database, so it runs on the primary instance only.
   */
  @Override
  public BatchJob.InstanceRestriction getInstanceRestriction()
  {
    return BatchJob.InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
  }
}
