/*
 * Top-level usage report for one product: its name, id, version and one entry per licensed
 * instance. The converter builds it and the usage command returns it.
 */
package com.rsa.license;

import java.io.Serializable;

public final class LicenseReportDTO implements Serializable
{
	private static final long serialVersionUID = -2496045338959558277L;
	private String productName = null;
	private String productId = null;
	private String productVersion = null;
	/**
	 * Null until set. The converter fills it with an array that matches the service report's
	 * instance collection in size and order.
	 */
	private LicenseInstanceReportDTO[] licenseInstancesReport = null;

	public String getProductName()
	{
		return productName;
	}

	public String getProductVersion()
	{
		return productVersion;
	}

	public LicenseInstanceReportDTO[] getLicenseInstancesReport()
	{
		return licenseInstancesReport;
	}

	public void setProductName(String value)
	{
		productName = value;
	}

	public void setProductVersion(String value)
	{
		productVersion = value;
	}

	public void setLicenseInstancesReport(LicenseInstanceReportDTO[] value)
	{
		licenseInstancesReport = value;
	}

	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}
}
