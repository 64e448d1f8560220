/*
 * Declares a per-product usage report that gathers added InstanceReport entries; name and version
 * can be set after creation.
 */
package com.rsa.ims.license;

import java.util.List;

public interface LicenseReport {
	void setProductName(String productName);
	
	void setProductVersion(String productVersion);
	
	void addInstanceReport(InstanceReport instanceReport);
	
	String getProductId();
	
	String getProductName();
	
	String getProductVersion();
	
	List<InstanceReport> getInstancesReports();
}
