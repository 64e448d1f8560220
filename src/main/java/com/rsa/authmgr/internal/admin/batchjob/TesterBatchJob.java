package com.rsa.authmgr.internal.admin.batchjob;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Testing purposes only, do not use this class in code.
 */
public class TesterBatchJob extends BatchJob
    implements Serializable
{

	/**
	 * A category for the batch jobs.
	 */
	public static final String CATEGORY = "TesterBatchJobCategory";
	
    /** For Serialization. */
    static final long serialVersionUID = -1L;

    /** Fully qualified classpath of the runner for this job. */
    private static final String TESTER_BATCHJOB_CLASSNAME = "com.rsa.authmgr.internal.admin.batchjob.impl.TesterBatchJobRunnerImpl";

    
    private long sleepMillisecs;
    private byte endingStatus;
    private int totalNumber;
    private int finishedNumber;
    private String progressMessage;
    private Date completionDate;
    private Date cancelDate;
    private GUID fileDataId;
    private Map<String, String> attributes;
    
    
    /**
     * Default constructor of the job.
     */
    public TesterBatchJob()
    {
    	setCategory(CATEGORY);
    }
    
    /**
     * Returns Attributes.
     * @return attributes or null if no attributes.
     */
    public Map<String, String> getAttributes() 
    {
		return attributes;
	}

    /**
     * Setter.
     * @param attributes The attributes.
     */
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	/**
     * Returns BatchJobRunnerClassName.
     * @return The fully qualified classname of the runner of this job.
     */
    public String getBatchJobRunnerClassName()
    {
        return TESTER_BATCHJOB_CLASSNAME;
    }

    /**
     * Getter sleepMillisecs.
     * @return sleepMillisecs The time the job would take to finish.
     */
	public long getSleepMillisecs() 
    {
    	return sleepMillisecs;
    }
    
	/**
     * Setter sleepMillisecs.
     * @param sleepMillisecs The time the job would take to finish.
     */
	public void setSleepMillisecs(long sleepMillisecs)
    {
    	this.sleepMillisecs = sleepMillisecs;
    }
    
	/**
     * Getter endingStatus.
     * @return endingStatus The status this job will end with (success, failure,...)
     */
	public byte getEndingStatus() 
    {
    	return endingStatus;
    }
    
	/**
     * Setter endingStatus.
     * @param endingStatus The status this job will end with.
     */
	public void setEndingStatus(byte endingStatus)
    {
    	this.endingStatus = endingStatus;
    }
    
	/**
     * Getter finishedNumber.
     * @return finishedNumber.
     */
	@Override
	public int getFinishedNumber() 
    {
    	return finishedNumber;
    }
    
	/**
     * Setter finishedNumber.
     * @param finishedNumber.
     */
	@Override
	public void setFinishedNumber(int finishedNumber)
    {
    	this.finishedNumber = finishedNumber;
    }
    
	/**
     * Getter totalNumber.
     * @return totalNumber.
     */
	@Override
	public int getTotalNumber() 
    {
    	return totalNumber;
    }
    
	/**
     * Setter totalNumber.
     * @param totalNumber.
     */
	@Override
	public void setTotalNumber(int totalNumber)
    {
    	this.totalNumber = totalNumber;
    }
    
    /**
     * Getter progressMessage.
     * @return progressMessage progressMessage.
     */
	public String getProgressMessage() 
    {
    	return progressMessage;
    }
    
	/**
     * Setter progressMessage.
     * @param progressMessage progressMessage.
     */
	public void setProgressMessage(String progressMessage)
    {
    	this.progressMessage = progressMessage;
    }
    
	/**
     * Getter cancelDate.
     * @return cancelDate cancelDate.
     */
	public Date getCancelDate() 
    {
    	return cancelDate;
    }
    
	/**
     * Setter cancelDate.
     * @param cancelDate cancelDate.
     */
	public void setCancelDate(Date cancelDate)
    {
    	this.cancelDate = cancelDate;
    }
    
	/**
     * Getter completionDate.
     * @return completionDate completionDate.
     */
	public Date getCompletionDate() 
    {
    	return completionDate;
    }
    
	/**
     * Setter completionDate.
     * @param completionDate completionDate.
     */
	public void setCompletionDate(Date completionDate)
    {
    	this.completionDate = completionDate;
    }
    
	/**
     * Getter fileDataId.
     * @return fileDataId fileDataId.
     */
	public GUID getFileDataId() 
    {
    	return fileDataId;
    }
    
	/**
     * Setter fileDataId.
     * @param fileDataId fileDataId.
     */
	public void setFileDataId(GUID fileDataId)
    {
    	this.fileDataId = fileDataId;
    }
    
    /*~()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()
     *                           Inherited Methods
     ()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()()~*/

    /** {@inheritDoc} */
    @Override
    public String retrieveBatchJobRunnerClassName()
    {
        return TESTER_BATCHJOB_CLASSNAME;
    }

    @Override
    public InstanceRestriction getInstanceRestriction()
    {
		return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }
}
