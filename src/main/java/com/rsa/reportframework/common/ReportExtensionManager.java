package com.rsa.reportframework.common;

import com.rsa.batchjob.common.BatchJobRunner;

/**
 * Implemented by the ReportAdministration bean, which ReportDTO casts to this interface to find
 * runner instances registered by class name.
 */
public interface ReportExtensionManager {

    /**
     * Retrieves the BatchJobRunner with the provided className. If it's not found, return null.
     * @param className the class name of batch job runner
     * @return the batch job runner
     */
    public BatchJobRunner getReportInstanceByName(String className);
    
}
