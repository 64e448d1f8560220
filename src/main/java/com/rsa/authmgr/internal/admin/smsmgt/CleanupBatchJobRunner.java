package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.common.InsufficientPrivilegeException;

/**
 * This interface defines the batch job that cleans up expired SMS authenticators and codes.
 */
public interface CleanupBatchJobRunner {

  /**
   * These constants are the names used to look up this job and its category, so changing either
   * one breaks those lookups.
   */
  public static final String CATEGORY = "CleanupBatchJobRunnerCategory";
  public static final String BEAN_NAME = "CleanupBatchJobRunner";
  
  /**
   * This method validates the batch job.
   */
  void validate();

  /**
   * This method checks whether the user can run this batch job.
   * @throws InsufficientPrivilegeException if the user may not run the job
   */
  void checkAddJobPermission() throws InsufficientPrivilegeException;

  /**
   * This method cleans up the expired SMS authenticator and codes on the CMS server.
   * @return the job status
   * @throws Exception if the cleanup fails
   */
  byte startBatchJob() throws Exception;

  /**
   * This method tells whether the job requires a transaction.
   * @return true if a transaction is required
   */
  boolean requireTransaction();
}
