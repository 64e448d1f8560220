/*
 * Collects the outcome of checking one feature: an id and name fixed at construction, a check
 * result set later, and a list of metric maps that starts empty and never becomes null.
 */
package com.rsa.ims.license.impl;

import com.rsa.ims.license.FeatureReport;
import com.rsa.ims.license.LicenseCheckResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class FeatureReportImpl
  implements FeatureReport
{
  private LicenseCheckResult result = null;
  private String name = null;
  private String featureId = null;
  private List<Map<String, ?>> metrics = null;

  public FeatureReportImpl(String featureId, String name)
  {
    this.featureId = featureId;
    this.name = name;
    this.metrics = new LinkedList();
  }

  public void setResult(LicenseCheckResult result) {
    this.result = result;
  }
  /**
   * Appends rather than replaces, despite the name. Each call adds one map, so two calls leave two
   * entries in getMetrics.
   */
  public void setMetrics(Map<String, ?> metrics) {
    this.metrics.add(metrics);
  }

  public String getFeatureId()
  {
    return this.featureId;
  }

  public String getName()
  {
    return this.name;
  }

  public LicenseCheckResult getResult()
  {
    return this.result;
  }

  public List<Map<String, ?>> getMetrics()
  {
    return this.metrics;
  }
}
