/*
 * Declares a per-feature report holding id, name, a check result and a growing list of metric
 * maps.
 */
package com.rsa.ims.license;

import java.util.List;
import java.util.Map;

public interface FeatureReport {
	void setResult(LicenseCheckResult result);

	void addMetric(Map<String, ?> d);

	String getFeatureId();

	String getName();

	LicenseCheckResult getResult();

	List<Map<String, ?>> getMetrics();

}
