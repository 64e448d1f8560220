package com.rsa.license;

import java.io.Serializable;

/**
 * Serializable result of checking one feature, with its numeric status and per-strategy details as
 * filled in by Converter.
 */
public final class FeatureReportDTO implements Serializable {

    private static final long serialVersionUID = -5096646073515872305L;

    private String featureId;

    private String featureName = null;

    /**
     * Numeric result code copied from the feature's check result; 0 when never set.
     */
    private int status;

    /**
     * Null until set; Converter always sets an array, empty when the feature has no metrics.
     */
    private StrategyReportDTO[] strategyReport = null;

    /**
     * @return the featureId
     */
    public String getFeatureId() {
        return featureId;
    }

    /**
     * @return the featureName
     */
    public String getFeatureName() {
        return featureName;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the strategyReport
     */
    public StrategyReportDTO[] getStrategyReport() {
        return strategyReport;
    }

    /**
     * @param id
     *            the featureId to set
     */
    public void setFeatureId(String id) {
        this.featureId = id;
    }

    /**
     * @param name
     *            the featureName to set
     */
    public void setFeatureName(String name) {
        this.featureName = name;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param report
     *            the strategyReport to set
     */
    public void setStrategyReport(StrategyReportDTO[] report) {
        this.strategyReport = report;
    }

}
