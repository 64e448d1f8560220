/*
 * Describes a soft-token issuing batch job for TSF. It sets its category and names
 * IssueSoftTokensTSFBatchJobRunner as its runner. It reports copy protection as supported and the
 * job as not file based.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

public class IssueSoftTokensTSFBatchJob extends IssueSoftTokensBatchJob
{
  private static final long serialVersionUID = 673821577046729548L;
  public static final String CATEGORY = "IssueTSFBatchJobCategory";

  public IssueSoftTokensTSFBatchJob()
  {
    setCategory("IssueTSFBatchJobCategory");
  }

  @Override
  public String retrieveBatchJobRunnerClassName()
  {
    return "IssueSoftTokensTSFBatchJobRunner";
  }

  @Override
  public boolean supportsCopyProtection()
  {
    return true;
  }

  @Override
  public boolean isFileBased()
  {
    return false;
  }
}
