/*
 * Turns the license service's report objects into serializable DTO trees for the license commands.
 * A product report becomes a LicenseReportDTO holding one LicenseInstanceReportDTO per instance.
 * Each instance holds strategy reports built from metric maps, plus feature reports that reuse the
 * same metric conversion. Each collection becomes an array of the same size, filled in the
 * collection's iteration order, so an empty collection gives an empty array.
 */
package com.rsa.license;

import com.rsa.ims.license.FeatureReport;
import com.rsa.ims.license.InstanceReport;
import com.rsa.ims.license.LicenseReport;

import java.util.Collection;
import java.util.Map;

/**
 * Holds only static conversion methods, and the private constructor keeps it from being
 * instantiated.
 */
final class Converter
{
	private Converter()
	{

	}

	static LicenseReportDTO[] convert(final Collection<LicenseReport> entities)
	{
		// The array is sized from the collection before the loop, so a null collection fails here
		// with NullPointerException.
		LicenseReportDTO[] dtos = new LicenseReportDTO[entities.size()];
		int i = 0;
		for (LicenseReport entity : entities)
		{
			dtos[i++] = convert(entity);
		}
		return dtos;
	}

	static LicenseReportDTO convert(final LicenseReport entity)
	{
		LicenseReportDTO dto = new LicenseReportDTO();
		dto.setProductName(entity.getProductName());
		dto.setProductVersion(entity.getProductVersion());
		dto.setProductId(entity.getProductId());
		dto.setLicenseInstancesReport(convertInstances(entity.getInstancesReports()));
		return dto;
	}

	static LicenseInstanceReportDTO[] convertInstances(final Collection<InstanceReport> entities)
	{
		LicenseInstanceReportDTO[] dtos = new LicenseInstanceReportDTO[entities.size()];
		int i = 0;
		for (InstanceReport entity : entities)
		{
			dtos[i++] = convert(entity);
		}
		return dtos;
	}

	static LicenseInstanceReportDTO convert(final InstanceReport entity)
	{
		LicenseInstanceReportDTO dto = new LicenseInstanceReportDTO();
		dto.setInstanceGuid(entity.getInstance());
		dto.setStatus(entity.getResult().getResult());
		// The same metric conversion serves both instances and features, so strategy reports have
		// one shape at both levels.
		dto.setStrategyReport(convertMetrics(entity.getMetrics()));
		dto.setFeatureReport(convertFeatures(entity.getFeaturesReport()));
		return dto;
	}

	static StrategyReportDTO[] convertMetrics(final Collection<Map<String, ?>> entities)
	{
		StrategyReportDTO[] dtos = new StrategyReportDTO[entities.size()];
		int i = 0;
		for (Map<String, ?> entity : entities)
		{
			dtos[i++] = convert(entity);
		}
		return dtos;
	}

	static StrategyReportDTO convert(final Map<String, ?> entity)
	{
		// A value of another type under any of these keys makes its cast throw ClassCastException.
		StrategyReportDTO dto = new StrategyReportDTO();
		dto.setName((String) entity.get("STRATEGY_NAME"));
		dto.setStatus((Integer) entity.get("STRATEGY_STATUS"));
		// LIMIT_KEY and CURRENT_KEY hold the names of other keys in the same map, so each value is
		// found in two steps. With {LIMIT_KEY: "MAX", MAX: "10"}, the limit becomes "MAX" and the
		// limit value becomes "10".
		dto.setLimit((String) entity.get("LIMIT_KEY"));
		dto.setLimitValue((String) entity.get(dto.getLimit()));
		dto.setActual((String) entity.get("CURRENT_KEY"));
		dto.setActualValue((String) entity.get(dto.getActual()));
		return dto;
	}

	static FeatureReportDTO[] convertFeatures(final Collection<FeatureReport> entities)
	{
		FeatureReportDTO[] dtos = new FeatureReportDTO[entities.size()];
		int i = 0;
		for (FeatureReport entity : entities)
		{
			dtos[i++] = convert(entity);
		}
		return dtos;
	}

	static FeatureReportDTO convert(final FeatureReport entity)
	{
		FeatureReportDTO dto = new FeatureReportDTO();
		dto.setFeatureId(entity.getFeatureId());
		dto.setFeatureName(entity.getName());
		dto.setStatus(entity.getResult().getResult());
		dto.setStrategyReport(convertMetrics(entity.getMetrics()));
		return dto;
	}
}
