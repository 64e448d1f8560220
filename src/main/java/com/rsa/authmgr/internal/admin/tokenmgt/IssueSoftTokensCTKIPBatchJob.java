/*
 * Describes a soft-token issuing batch job for CTKIP. It sets its category on construction and
 * carries an authcode generation key. It names IssueSoftTokensCTKIPBatchJobRunner as its runner
 * and reports that it neither supports copy protection nor is file based.
 */
package com.rsa.authmgr.internal.admin.tokenmgt;

public class IssueSoftTokensCTKIPBatchJob extends IssueSoftTokensBatchJob
{
  private static final long serialVersionUID = 1L;
  public static final String CATEGORY = "IssueCTKIPBatchJobCategory";
  private String ctkipAuthcodeGenerationKey;

  public IssueSoftTokensCTKIPBatchJob()
  {
    // The literal matches CATEGORY, so jobs built here carry that category.
    setCategory("IssueCTKIPBatchJobCategory");
  }

  public String getCtkipAuthcodeGenerationKey() {
    return this.ctkipAuthcodeGenerationKey;
  }

  public void setCtkipAuthcodeGenerationKey(String ctkipAuthcodeGenerationKey) {
    this.ctkipAuthcodeGenerationKey = ctkipAuthcodeGenerationKey;
  }

  @Override
  public String retrieveBatchJobRunnerClassName()
  {
    return "IssueSoftTokensCTKIPBatchJobRunner";
  }

  @Override
  public boolean supportsCopyProtection()
  {
    return false;
  }

  @Override
  public boolean isFileBased()
  {
    return false;
  }
}
