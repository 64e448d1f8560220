package com.rsa.authmgr.admin.exportimport.batchjob;

import com.rsa.authmgr.admin.exportimport.ImportInfoDTO;
import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;

/**
 * A Batch Job class to import users and their tokens to a specified security domain.
 * The input file path is given as an argument; the result is held in an ImportInfoDTO.
 */
public class ImportUsersAndTokensBatchJob extends BatchJob implements Serializable {

    private static final long serialVersionUID = 6601208008166380313L;

    public static final String CATEGORY = "Import Users And Tokens Job";

    private static final String IMPORT_USERS_AND_TOKENS_BATCHJOB_BEAN = "ImportUsersAndTokensBatchJobRunner";

    //arguments
    private String securityDomainGuid;
    private String file;
    private boolean ignoreAllDupsFlag;
    //total counts
    private int totalTokens;
    private int totalUsers;
    //identity source mapping list
    private String[][] identitySourceMapping;

    //returns
    private ImportInfoDTO importInfoDTO = null;

    public ImportUsersAndTokensBatchJob() {
        super();
        super.setCategory(CATEGORY);
    }

    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid(String domainGuid) {
        this.securityDomainGuid = domainGuid;
    }

    /**
     * @return the file
     */
    public String getFile() {
        return file;
    }

    /**
     * @param file the file to set
     */
    public void setFile(String file) {
        this.file = file;
    }

    /**
     * @return the ignoreAllDupsFlag
     */
    public boolean isIgnoreAllDupsFlag() {
        return ignoreAllDupsFlag;
    }

    /**
     * @param ignoreAllDupsFlag the ignoreAllDupsFlag to set
     */
    public void setIgnoreAllDupsFlag(boolean ignoreAllDupsFlag) {
        this.ignoreAllDupsFlag = ignoreAllDupsFlag;
    }

    /**
     * @return the totalTokens
     */
    public int getTotalTokens() {
        return totalTokens;
    }

    /**
     * @param totalTokens the totalTokens to set
     */
    public void setTotalTokens(int totalTokens) {
        this.totalTokens = totalTokens;
    }

    /**
     * @return the totalUsers
     */
    public int getTotalUsers() {
        return totalUsers;
    }

    /**
     * @param totalUsers the totalUsers to set
     */
    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public void setIdentitySourceMapping(String[][] mappedList) {
        this.identitySourceMapping = mappedList;
    }

    public String[][] getIdentitySourceMapping() {
        return this.identitySourceMapping;
    }

    public ImportInfoDTO getImportInfoDTO() {
        return importInfoDTO;
    }

    public void setImportInfoDTO(ImportInfoDTO importInfoDTO) {
        this.importInfoDTO = importInfoDTO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String retrieveBatchJobRunnerClassName() {
        return IMPORT_USERS_AND_TOKENS_BATCHJOB_BEAN;
    }

    /**
     * {@inheritDoc}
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
