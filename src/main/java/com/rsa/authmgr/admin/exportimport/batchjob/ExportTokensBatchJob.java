package com.rsa.authmgr.admin.exportimport.batchjob;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.search.Filter;

import java.io.Serializable;

/**
 * A Batch Job class to export tokens within a specified security domain.
 * The tokens to be exported can be narrowed down by a filter.
 */
public class ExportTokensBatchJob extends BatchJob implements Serializable {

    private static final long serialVersionUID = -7222037640691435097L;
    public static final String CATEGORY = "Export Tokens Only Job";
    private static final String EXPORT_TOKENS_BATCHJOB_BEAN = "ExportTokensBatchJobRunner";

    //results
    //packaged content in the format of a byte array
    private byte[] pkgContent;

    //search parameters
    private String securityDomainGuid;
    private boolean searchSubDomain = true;
    private Filter filter = Filter.empty();

    public ExportTokensBatchJob() {
        super();
        super.setCategory(CATEGORY);
    }

    /**
     * @return the pkgContent
     */
    public byte[] getPkgContent() {
        return pkgContent;
    }

    /**
     * @param pkgContent the pkgContent to set
     */
    public void setPkgContent(byte[] pkgContent) {
        this.pkgContent = pkgContent;
    }

    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid(String domainGuid) {
        this.securityDomainGuid = domainGuid;
    }

    public boolean isSearchSubDomain() {
        return searchSubDomain;
    }

    public void setSearchSubDomain(boolean searchSubDomain) {
        this.searchSubDomain = searchSubDomain;
    }

    /**
     * @return the filter
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * @param filter the filter to set
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.batchjob.common.BatchJob#retrieveBatchJobRunnerClassName()
     */
    @Override
    public String retrieveBatchJobRunnerClassName() {
        return EXPORT_TOKENS_BATCHJOB_BEAN;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.batchjob.common.BatchJob#getInstanceRestriction()
     */
    @Override
    public InstanceRestriction getInstanceRestriction() {
        return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }

    @Override
    protected void setCategory(String category) {
    }

    @Override
    public void setAge(int age) {
    }

    @Override
    public int getAge() {
        return Integer.MAX_VALUE;
    }
}
