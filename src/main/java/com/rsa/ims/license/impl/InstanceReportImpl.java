/*
 * Collects the outcome of checking one instance: its id string, a result, metric maps and
 * per-feature reports. All but the id are filled in by setters after construction.
 */
package com.rsa.ims.license.impl;

import com.rsa.common.GUID;
import com.rsa.ims.license.FeatureReport;
import com.rsa.ims.license.InstanceReport;
import com.rsa.ims.license.LicenseCheckResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class InstanceReportImpl
  implements InstanceReport
{
  private String instance = null;
  private LicenseCheckResult result = null;
  private List<Map<String, ?>> metrics = null;
  private List<FeatureReport> featuresReport = null;

  public InstanceReportImpl(GUID instance)
  {
    // A null GUID leaves instance null instead of failing.
    if (instance != null) {
      this.instance = instance.getId();
    }
    this.metrics = new LinkedList();
  }

  public void setResult(LicenseCheckResult result) {
    this.result = result;
  }

  /**
   * Appends one map per call; earlier maps are kept.
   */
  public void setMetrics(Map<String, ?> metrics) {
    this.metrics.add(metrics);
  }

  /**
   * Stores the caller's list itself, so later changes to that list show through getFeaturesReport.
   * It stays null until this is called.
   */
  public void setFeaturesReport(List<FeatureReport> featuresReport) {
    this.featuresReport = featuresReport;
  }

  public String getInstance()
  {
    return this.instance;
  }

  public LicenseCheckResult getResult()
  {
    return this.result;
  }

  public List<Map<String, ?>> getMetrics()
  {
    return this.metrics;
  }

  public List<FeatureReport> getFeaturesReport()
  {
    return this.featuresReport;
  }
}
