/*
 * Carries one feature's license result: its id, name, integer status and the strategy reports
 * evaluated for it, as the converter fills them from a service feature report.
 */
package com.rsa.license;

import java.io.Serializable;

public final class FeatureReportDTO implements Serializable
{
	private static final long serialVersionUID = -5096646073515872305L;
	private String featureId;
	private String featureName = null;
	private int status;
	private StrategyReportDTO[] strategyReport = null;

	public String getFeatureId()
	{
		return featureId;
	}

	public String getFeatureName()
	{
		return featureName;
	}

	public int getStatus()
	{
		return status;
	}

	public StrategyReportDTO[] getStrategyReport()
	{
		return strategyReport;
	}

	public void setFeatureId(String value)
	{
		featureId = value;
	}

	public void setFeatureName(String value)
	{
		featureName = value;
	}

	public void setStatus(int value)
	{
		status = value;
	}

	/**
	 * Stores the given array itself, so later changes to its elements show through the getter.
	 */
	public void setStrategyReport(StrategyReportDTO[] value)
	{
		strategyReport = value;
	}
}
