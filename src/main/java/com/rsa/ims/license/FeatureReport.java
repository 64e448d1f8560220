package com.rsa.ims.license;

import java.util.List;
import java.util.Map;

/**
 * The feature report.
 */
public interface FeatureReport
{
    /**
     * Sets the license check result for the feature.
     * 
     * @param result
     *            - the license check result
     */
    void setResult(LicenseCheckResult result);

    /**
     * Sets the metrics for the feature.
     * 
     * @param metrics
     *            - the metrics
     */
    void setMetrics(Map<String, ?> metrics);

    /**
     * @return the unique id of the feature.
     */
    String getFeatureId();

    /*
     * @return the name of the feature.
     */
    String getName();
    
    /**
     * @return the license check result for the feature.
     */
    LicenseCheckResult getResult();

    /**
     * @return the metrics for the feature.
     */
    List<Map<String, ?>> getMetrics();
}
