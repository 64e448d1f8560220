/*
 * Carries one instance's license report: its GUID, integer status, the strategy reports for the
 * instance and one report per feature. The converter fills it from a service instance report.
 */
package com.rsa.license;

import java.io.Serializable;

public final class LicenseInstanceReportDTO implements Serializable
{
	private static final long serialVersionUID = -8915765912114236859L;
	private String instanceGuid = null;
	private int status;
	/**
	 * Both arrays are null until set. The converter sets them, and they are empty when the service
	 * reports no metrics or features.
	 */
	private StrategyReportDTO[] strategyReport = null;
	private FeatureReportDTO[] featureReport = null;

	public String getInstanceGuid()
	{
		return instanceGuid;
	}

	public int getStatus()
	{
		return status;
	}

	public StrategyReportDTO[] getStrategyReport()
	{
		return strategyReport;
	}

	public FeatureReportDTO[] getFeatureReport()
	{
		return featureReport;
	}

	public void setInstanceGuid(String value)
	{
		instanceGuid = value;
	}

	public void setStatus(int value)
	{
		status = value;
	}

	public void setStrategyReport(StrategyReportDTO[] value)
	{
		strategyReport = value;
	}

	public void setFeatureReport(FeatureReportDTO[] featureReport)
	{
		this.featureReport = featureReport;
	}
}
