package com.rsa.authmgr.admin.exportimport.batchjob;

import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;

/**
 * A Batch Job class to export users and their tokens within a specified security domain.
 */
public class ExportUsersAndTokensBatchJob extends BatchJob implements Serializable {

    private static final long serialVersionUID = -7222037640691435097L;
    public static final String CATEGORY = "Export Users And Tokens Job";
    private static final String EXPORT_USERS_AND_TOKENS_BATCHJOB_BEAN = "ExportUsersAndTokensBatchJobRunner";

    //results
    //packaged content in the format of a byte array
    private byte[] pkgContent;

    //search parameters
    private String securityDomainGuid;
    private boolean searchSubDomain = true;
    private String[][] groupGUIDs;
    private boolean includeODA = false;

    public ExportUsersAndTokensBatchJob() {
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

    public String[][] getGroupGUIDs() {
        return groupGUIDs;
    }

    public void setGroupGUIDs(String[][] mappedList) {
        this.groupGUIDs = mappedList;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.batchjob.common.BatchJob#retrieveBatchJobRunnerClassName()
     */
    @Override
    public String retrieveBatchJobRunnerClassName() {
        return EXPORT_USERS_AND_TOKENS_BATCHJOB_BEAN;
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

    /**
     *	Get whether ODA entries are included.
     */
    public boolean isIncludeODA() {
        return includeODA;
    }

    /**
     *	Set whether ODA entries are included. The default value is false.
     */
    public void setIncludeODA(boolean includeODA) {
        this.includeODA = includeODA;
    }
}
