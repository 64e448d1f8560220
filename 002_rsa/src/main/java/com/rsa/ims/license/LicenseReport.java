package com.rsa.ims.license;

import java.util.List;

/**
 * The service's license report.
 */
public interface LicenseReport
{
    /**
     * Sets the product's name.
     * 
     * @param name
     *            - the name of the product
     */
    void setProductName(String name);

    /**
     * Sets the product's version.
     * 
     * @param version
     *            - the version of the product
     */
    void setProductVersion(String version);

    /**
     * Add the report for an instance.
     * 
     * @param report
     *            - the instance's report
     */
    void addInstanceReport(InstanceReport report);

    /**
     * @return the product's ID.
     */
    String getProductId();

    /**
     * @return the product's name.
     */
    String getProductName();

    /**
     * @return the product's version.
     */
    String getProductVersion();
    
    /**
     * @return the list of instance reports.
     */
    List<InstanceReport> getInstancesReports();
}
