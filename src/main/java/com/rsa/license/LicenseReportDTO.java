package com.rsa.license;

import java.io.Serializable;

/**
 * Serializable top-level usage entry for one product, holding one report per instance.
 */
public final class LicenseReportDTO implements Serializable {

    private static final long serialVersionUID = -2496045338959558277L;

    private String productName = null;

    private String productId = null;

    private String productVersion = null;

    /**
     * Null until set; Converter always supplies an array in the service's instance order.
     */
    private LicenseInstanceReportDTO[] licenseInstancesReport = null;

    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @return the productVersion
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * @return the licenseInstancesReport
     */
    public LicenseInstanceReportDTO[] getLicenseInstancesReport() {
        return licenseInstancesReport;
    }

    /**
     * @param name
     *            the productName to set
     */
    public void setProductName(String name) {
        this.productName = name;
    }

    /**
     * @param ver
     *            the productVersion to set
     */
    public void setProductVersion(String ver) {
        this.productVersion = ver;
    }

    /**
     * @param reports
     *            the licenseInstancesReport to set
     */
    public void setLicenseInstancesReport(LicenseInstanceReportDTO[] reports) {
        this.licenseInstancesReport = reports;
    }

    /**
     * @return productId
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @param id
     *            product ID.
     */
    public void setProductId(String id) {
        this.productId = id;
    }

}
