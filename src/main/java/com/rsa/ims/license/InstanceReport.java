package com.rsa.ims.license;

import java.util.List;
import java.util.Map;

/**
 * The instance report.
 */
public interface InstanceReport
{
    /**
     * Sets the license check result for the instance.
     * 
     * @param result
     *            - the license check result
     */
    void setResult(LicenseCheckResult result);

    /**
     * Sets the metrics for the instance.
     *
     * @param metrics
     *            - the metrics
     */
    void setMetrics(Map<String, ?> metrics);

    /**
     * Sets the reports for the features in an instance.
     * 
     * @param reports
     *            - the feature reports
     */
    void setFeaturesReport(List<FeatureReport> reports);

    /**
     * @return the instance that has this report.
     */
    String getInstance();

    /**
     * @return the license check result for the instance.
     */
    LicenseCheckResult getResult();

    /**
     * @return the metrics for the instance.
     */
    List<Map<String, ?>> getMetrics();

    /**
     * @return the reports for the features in the instance.
     */
    List<FeatureReport> getFeaturesReport();
}
