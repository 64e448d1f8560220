package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.batchjob.common.BatchJob;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ImportTokensBatchJob extends BatchJob {

    private static final long serialVersionUID = -3030728793953390551L;

    /**
     * The category of the (Import Tokens) batch job class
     */
    public static final String TOK_CATEGORY = ImportTokenBatchJobRunner.IMPORT_TOKENS;

    /**
     * The name of the BatchJobRunner that runs this job.
     */
    private static final String IMPORT_TOKEN_BATCHJOB_CLASSNAME = ImportTokenBatchJobRunner.BEAN_NAME;
    
    /**
     * The name of the Import Token Batch job parameter that
     * specifies the file name
     */
    private String fileName;
    
    /**
     * The name of the Import Token Batch job parameter that
     * specifies the file password
     */
    private String filePasswd;
  
    /**
     * The name of the Import Token Batch job parameter that
     * specifies the overwrite flag
     */
    private boolean overwriteFlag;
    
    /**
     * The name of the Import Token Batch job parameter that
     * specifies the Security Domain
     */
    private String securityDomain;

    /**
     * The name of the Import Token Batch job parameter that
     * specifies the temporary file path
     */
    private String tempFilePath;
    
    /**
     * Defines the category of this Batch Job
     * 
     */
    public ImportTokensBatchJob() {
        super.setCategory(TOK_CATEGORY);
    }

    /**
     * The category is fixed in the constructor, so this method does nothing.
     */
    @Override
    protected void setCategory(String category) {
        // Do Nothing
    }
    
    /**
     * This method always specifies IMPORT_TOKEN_BATCHJOB_CLASSNAME as the class
     * to invoke to actually run the job.
     */
	@Deprecated
    public String getBatchJobRunnerClassName() {
        return IMPORT_TOKEN_BATCHJOB_CLASSNAME;
    }
    
    public String getFilePasswd() {
        return filePasswd;
    }

    public void setFilePasswd(String filePasswd) {
        this.filePasswd = filePasswd;
    }
    
    public boolean isOverwriteFlag() {
        return overwriteFlag;
    }

    public void setOverwriteFlag(boolean overwriteFlag) {
        this.overwriteFlag = overwriteFlag;
    }
    
    public String getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(String securityDomain) {
        this.securityDomain = securityDomain;
    }
    
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }
    
    /**
     * Outputs the parameters for this Import Tokens batch job
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ImportTokensBatchJob params: ");
        sb.append(getName());
        sb.append(" status: ");
        sb.append(getStatus());
        sb.append(" finished / total: ");
        sb.append(getFinishedNumber());
        sb.append("/");
        sb.append(getTotalNumber());
        sb.append(" bytes; ");
        sb.append(getFileName());
        sb.append(" password: ");
        sb.append((getFilePasswd() != null && !getFilePasswd().equals("")) ? "present" : "unspecified");
       
        sb.append(" overwrite: ");
        sb.append(isOverwriteFlag());
       
        sb.append(" secdom: ");
        sb.append(getSecurityDomain());
       
      
        return sb.toString();
    }  
    
    /**
     * Returns the name of the class that will be invoked to actually run the
     * batch job. Override as necessary.
     * 
     * @return the name of the class that will be invoked to actually run the
     *         batch job
     */
	@Override
    public String retrieveBatchJobRunnerClassName() {
        return IMPORT_TOKEN_BATCHJOB_CLASSNAME;
    }
    
    @Override
    public boolean equals(Object obj) {
    	if(!(obj instanceof ImportTokensBatchJob)) {
    		return false;
    	}
    	ImportTokensBatchJob other = (ImportTokensBatchJob) obj;
		return new EqualsBuilder().appendSuper(super.equals(obj))
									.append(fileName, other.fileName)
									.append(securityDomain, other.securityDomain)
									.append(overwriteFlag, other.overwriteFlag)
									.append(filePasswd, other.filePasswd)
									.isEquals();
	}

    @Override
    public int hashCode() {
    	return new HashCodeBuilder(660706653, 241657195)
    										.appendSuper(super.hashCode())
    										.append(fileName)
    										.append(securityDomain)
    										.append(overwriteFlag)
    										.append(filePasswd)
    										.toHashCode();
    }
    
    /**
     * Returns a BatchJob.InstanceRestriction, and defaults to
     * ALLOW_ON_PRIMARY_ONLY
     */
	@Override
	public InstanceRestriction getInstanceRestriction() {
		return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
	}
}
