package com.rsa.license;

import java.io.Serializable;

/**
 * Serializable report for one instance of a product: numeric status, strategy details and
 * per-feature reports.
 */
public final class LicenseInstanceReportDTO implements Serializable {

    private static final long serialVersionUID = -8915765912114236859L;

    private String instanceGuid = null;

    /**
     * Numeric result code copied from the instance check; 0 until set.
     */
    private int status;

    /**
     * Converter fills both arrays, leaving them empty rather than null when there is nothing to
     * report.
     */
    private StrategyReportDTO[] strategyReport = null;

    private FeatureReportDTO[] featureReport = null;

    /**
     * @return the instanceGuid
     */
    public String getInstanceGuid() {
        return instanceGuid;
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
     * @return the featureReport
     */
    public FeatureReportDTO[] getFeatureReport() {
        return featureReport;
    }

    /**
     * @param instanceId
     *            the instanceGuid to set
     */
    public void setInstanceGuid(String instanceId) {
        this.instanceGuid = instanceId;
    }

    /**
     * @param stat
     *            the status to set
     */
    public void setStatus(int stat) {
        this.status = stat;
    }

    /**
     * @param report
     *            the strategyReport to set
     */
    public void setStrategyReport(StrategyReportDTO[] report) {
        this.strategyReport = report;
    }

    /**
     * @param frpts
     *            the featureReport to set
     */
    public void setFeatureReport(FeatureReportDTO[] frpts) {
        this.featureReport = frpts;
    }

}
