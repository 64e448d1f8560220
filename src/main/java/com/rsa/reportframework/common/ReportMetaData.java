package com.rsa.reportframework.common;

import java.io.Serializable;

/**
 * The title, subtitle, description and record count of a generated report.
 */
public class ReportMetaData implements Serializable {

    private static final long serialVersionUID = -8409427722466117270L;

    private String title;

    private String subTitle;

    private String description;

    /**
     * A long, so counts above the int range are kept without overflow.
     */
    private long recordCount;

    /**
     * Stored and returned by reference; the getter hands out the same array, so edits by a caller
     * change this object.
     */
    private String[] outputParameters;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(long recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * @return the localized names of the report's output columns
     */
    public String[] getOutputParameters() {
        return outputParameters;
    }

    public void setOutputParameters(String[] outputParameters) {
        this.outputParameters = outputParameters;
    }
}
