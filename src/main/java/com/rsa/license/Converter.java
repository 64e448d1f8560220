/*
 * Turns the license service's usage reports into serializable DTO trees: each product report
 * becomes a LicenseReportDTO holding instance reports, each instance holds strategy and feature
 * reports, and each feature holds its own strategy reports. Every collection overload sizes its
 * array from size() and fills it in iteration order through the matching single-item overload. The
 * class keeps no state and cannot be instantiated.
 */
package com.rsa.license;

import com.rsa.ims.license.FeatureReport;
import com.rsa.ims.license.InstanceReport;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseReport;

import java.util.Collection;
import java.util.Map;

final class Converter {
    private Converter() {
    }
    /**
     * An empty collection yields a zero-length array, never null, while a null collection throws
     * NullPointerException at size(). Results keep the collection's iteration order.
     */
    static LicenseReportDTO[] convertLicenseReport(Collection<LicenseReport> usage) {
        LicenseReportDTO[] dtos = new LicenseReportDTO[usage.size()];
        int i = 0;
        for (LicenseReport license : usage) {
            dtos[i++] = convertLicenseReport(license);
        }

        return dtos;
    }

    /**
     * Copies the product fields as they are and converts the instance reports into a nested array.
     */
    static LicenseReportDTO convertLicenseReport(LicenseReport license) {
        LicenseReportDTO dto = new LicenseReportDTO();

        dto.setProductName(license.getProductName());
        dto.setProductVersion(license.getProductVersion());
        dto.setProductId(license.getProductId());
        Collection<InstanceReport> insReports = license.getInstancesReports();
        dto.setLicenseInstancesReport(convertInstanceReport(insReports));
        return dto;
    }

    static LicenseInstanceReportDTO[] convertInstanceReport(Collection<InstanceReport> instances) {
        LicenseInstanceReportDTO[] dtos = new LicenseInstanceReportDTO[instances.size()];
        int i = 0;
        for (InstanceReport instance : instances) {
            dtos[i++] = convertInstanceReport(instance);
        }

        return dtos;
    }

    static LicenseInstanceReportDTO convertInstanceReport(InstanceReport instance) {
        LicenseInstanceReportDTO dto = new LicenseInstanceReportDTO();

        dto.setInstanceGuid(instance.getInstance());
        // Status is the int held by the instance's check result, so a null result throws
        // NullPointerException here.
        dto.setStatus(instance.getResult().getResult());
        Collection<Map<String, ?>> metrics = instance.getMetrics();
        dto.setStrategyReport(convertStrategyReport(metrics));
        Collection<FeatureReport> features = instance.getFeaturesReport();
        dto.setFeatureReport(convertFeatureReport(features));
        return dto;
    }

    static StrategyReportDTO[] convertStrategyReport(Collection<Map<String, ?>> metrics) {
        StrategyReportDTO[] dtos = new StrategyReportDTO[metrics.size()];
        int i = 0;
        for (Map<String, ?> metric : metrics) {
            dtos[i++] = convertStrategyReport(metric);
        }

        return dtos;
    }

    /**
     * Each metric map must hold a ResultCode under STRATEGY_STATUS. If that entry is missing, the
     * cast yields null and asInt() throws NullPointerException. A value of any other type throws
     * ClassCastException.
     */
    static StrategyReportDTO convertStrategyReport(Map<String, ?> metric) {
        StrategyReportDTO dto = new StrategyReportDTO();
        dto.setName((String) metric.get("STRATEGY_NAME"));
        dto.setStatus(((LicenseCheckResult.ResultCode) metric.get("STRATEGY_STATUS")).asInt());
        // the limit and current entries name the keys under which their values are stored
        dto.setLimit((String) metric.get("LIMIT_KEY"));
        // Two lookups per pair: if LIMIT_KEY maps to "maxUsers", the limit is "maxUsers" and the
        // limit value is whatever metric.get("maxUsers") returns.
        dto.setLimitValue((String) metric.get(dto.getLimit()));
        dto.setActual((String) metric.get("CURRENT_KEY"));
        dto.setActualValue((String) metric.get(dto.getActual()));
        return dto;
    }

    static FeatureReportDTO[] convertFeatureReport(Collection<FeatureReport> features) {
        FeatureReportDTO[] dtos = new FeatureReportDTO[features.size()];
        int i = 0;
        for (FeatureReport feature : features) {
            dtos[i++] = convertFeatureReport(feature);
        }

        return dtos;
    }

    static FeatureReportDTO convertFeatureReport(FeatureReport bizDTO) {
        FeatureReportDTO dto = new FeatureReportDTO();
        dto.setFeatureId(bizDTO.getFeatureId());
        dto.setFeatureName(bizDTO.getName());
        dto.setStatus(bizDTO.getResult().getResult());
        Collection<Map<String, ?>> metrics = bizDTO.getMetrics();
        // Features reuse the strategy conversion, so their metric maps follow the same key rules
        // as instance metrics.
        dto.setStrategyReport(convertStrategyReport(metrics));
        return dto;
    }
}
