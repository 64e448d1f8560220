/*
 * Groups per-instance reports for one product. The product id is fixed at construction, the name
 * and version are set afterwards, and addInstanceReport appends to a list that starts empty and is
 * never null.
 */
package com.rsa.ims.license.impl;

import com.rsa.ims.license.InstanceReport;
import com.rsa.ims.license.LicenseReport;

import java.util.LinkedList;
import java.util.List;

public final class LicenseReportImpl
  implements LicenseReport
{
  private String productId;
  private String productName;
  private String productVersion;
  private List<InstanceReport> instancesReports;

  public LicenseReportImpl(String productId)
  {
    this.productId = productId;
    this.instancesReports = new LinkedList();
  }
  public void setProductName(String productName) {
    this.productName = productName;
  }
  public void setProductVersion(String productVersion) {
    this.productVersion = productVersion;
  }
  /**
   * Reports keep the order in which they are added; duplicates are kept.
   */
  public void addInstanceReport(InstanceReport report) {
    this.instancesReports.add(report);
  }

  public String getProductId()
  {
    return this.productId;
  }

  public String getProductName()
  {
    return this.productName;
  }

  public String getProductVersion()
  {
    return this.productVersion;
  }

  /**
   * Returns the live list, so changes a caller makes to it alter this report.
   */
  public List<InstanceReport> getInstancesReports()
  {
    return this.instancesReports;
  }
}
