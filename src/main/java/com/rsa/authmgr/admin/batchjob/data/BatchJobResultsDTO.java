package com.rsa.authmgr.admin.batchjob.data;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.NameValuePair;

import java.io.Serializable;

/**
 * Batch job results DTO.
 * 
 */
public class BatchJobResultsDTO implements Serializable {
    // serialVersionUID, don't change if not necessary.
    static final long serialVersionUID = -1689037103676943656L;

    /**
     * KEY_ISSUE_SUCCESS_COUNT.
     */
    public static final String KEY_ISSUE_SUCCESS_COUNT = "ISSUE_SUCCESS_COUNT";

    /**
     * KEY_ISSUE_FAILURE_COUNT.
     */
    public static final String KEY_ISSUE_FAILURE_COUNT = "ISSUE_FAILURE_COUNT";

    /**
     * KEY_ISSUE_FILE_TYPE.
     */
    public static final String KEY_ISSUE_FILE_TYPE = "ISSUE_FILE_TYPE";

    /**
     * KEY_IMPORT_SUCCESS_COUNT.
     */
    public static final String KEY_IMPORT_SUCCESS_COUNT = "IMPORT_SUCCESS_COUNT";

    /**
     * KEY_IMPORT_DUP_IMPORT_COUNT.
     */
    public static final String KEY_IMPORT_DUP_IMPORT_COUNT = "IMPORT_DUP_IMPORT_COUNT";

    /**
     * KEY_IMPORT_DUP_IGNORE_COUNT.
     */
    public static final String KEY_IMPORT_DUP_IGNORE_COUNT = "IMPORT_DUP_IGNORE_COUNT";
    
    /**
     * KEY_IMPORT_USERS_COUNT.
     */
    public static final String KEY_IMPORT_USERS_COUNT = "IMPORT_USERS_COUNT";

    /**
     * KEY_IMPORT_DUP_USERS_COUNT.
     */
    public static final String KEY_IMPORT_DUP_USERS_COUNT = "IMPORT_DUP_USERS_COUNT";

    /**
     * KEY_IMPORT_DUP_USERS_IGNORE_COUNT.
     */
    public static final String KEY_IMPORT_DUP_USERS_IGNORE_COUNT = "IMPORT_DUP_USERS_IGNORE_COUNT";

    /**
     * KEY_IMPORT_USEREXT_IGNORE_COUNT.
     */
    public static final String KEY_IMPORT_USEREXT_IGNORE_COUNT = "IMPORT_USEREXT_IGNORE_COUNT";

    /**
     * KEY_IMPORT_OTHER_TABLES_IGNORE_COUNT.
     */
    public static final String KEY_IMPORT_OTHER_TABLES_IGNORE_COUNT = "IMPORT_OTHER_TABLES_IGNORE_COUNT";

    /**
     * Migration Job Status.
     */
    public static final String MIGRATION_JOB_STATUS = "MIGRATION_JOB_STATUS";

    /**
     * Migration Job Current Task Key.
     */
    public static final String MIGRATION_JOB_CURRENT_TASK_KEY = "MIGRATION_JOB_CURRENT_TASK_KEY";

    /**
     * Migration Job Current Task Name.
     */
    public static final String MIGRATION_JOB_CURRENT_TASK_NAME = "MIGRATION_JOB_CURRENT_TASK_NAME";

    /**
     * Migration Job Task Percent Complete.
     */
    public static final String MIGRATION_JOB_TASK_PERCENT_COMPLETE = "MIGRATION_JOB_TASK_PERCENT_COMPLETE";

    /**
     * Migration Job Task Number of rows processed.
     */
    public static final String MIGRATION_JOB_TASK_ROWS_PROCESSED = "MIGRATION_JOB_TASK_ROWS_PROCESSED";

    /**
     * Migration Job Task output log file name.
     */
    public static final String MIGRATION_JOB_TASK_OUTPUT_LOG_FILE = "MIGRATION_JOB_TASK_OUTPUT_LOG_FILE";

    /**
     * Migration Job Task Number.
     */
    public static final String MIGRATION_JOB_TASK_NUMBER = "MIGRATION_JOB_TASK_NUMBER";

    /**
     * Migration Job Task Total Number.
     */
    public static final String MIGRATION_JOB_TASK_TOTAL_NUMBER = "MIGRATION_JOB_TASK_TOTAL_NUMBER";

    /**
     * Migration Job Task Generating Report Indicator.
     */
    public static final String MIGRATION_JOB_TASK_GENERATING_REPORT = "MIGRATION_JOB_TASK_GENERATING_REPORT"; 

    /**
     * Full Migration Job Task list Key.
     */
    public static final String MIGRATION_JOB_FULL_TASK_LIST = "MIGRATION_JOB_FULL_TASK_LIST";
    /**
     * Batch job.
     */
    private BatchJob batchJob;

    /**
     * Whether a download file is available.
     */
    private boolean hasFile;
    
    /**
     * Download file name.
     */
    private String fileName;

    /**
     * Download file ID.
     */
    private String fileId;

    /**
     * Download file content.
     */
    private byte[] fileContent;
    
    
    /**
     * Results.
     */
    private NameValuePair[] results;

    /**
     * Get batch job.
     * @return batch job.
     */
    public BatchJob getBatchJob() {
        return batchJob;
    }

    /**
     * Set batch job.
     * @param batchJob batch job.
     */
    public void setBatchJob(BatchJob batchJob) {
        this.batchJob = batchJob;
    }

    
    /**
     * Get file Name.
     * @return file name.
     */
    public String getFileName() {
        return fileName;
    }

    public boolean isDownloadFileAvailable() {
        return hasFile;
    }
    
    public void setDownloadFileAvailable(boolean value) {
        hasFile = value;
    } 
    
    /**
     * Set file name.
     * @param fileName file name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Get file content.
     * @return file content.
     */
    public byte[] getFileContent() {
        return fileContent;
    }

    /**
     * Set file content.
     * @param fileContent file content.
     */
    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    /**
     * Get file ID.
     * @return file ID.
     */
    public String getFileId() {
        return fileId;
    }

    /**
     * Set file ID.
     * @param fileId file ID.
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Get Results.
     * @return results.
     */
    public NameValuePair[] getResults() {
        return results;
    }

    /**
     * Set Results.
     * @param results results
     */
    public void setResults(NameValuePair[] results) {
        this.results = results;
    }

}
