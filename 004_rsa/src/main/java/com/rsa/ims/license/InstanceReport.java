/*
 * Declares a per-instance report that pairs an instance with a check result, metric maps and a
 * settable list of FeatureReport entries.
 */
package com.rsa.ims.license;

import java.util.List;
import java.util.Map;

public interface InstanceReport {
	void setResult(LicenseCheckResult result);

	void addMetric(Map<String, ?> d);
	
	void setFeaturesReport(List<FeatureReport> featuresReport);

	String getInstance();

	LicenseCheckResult getResult();

	List<Map<String, ?>> getMetrics();
	
	List<FeatureReport> getFeaturesReport();


}
