/*
 * A BatchJob filled with another job's values through accessor pairs. It keeps that job's instance
 * restriction and returns it from getInstanceRestriction. It names no runner class.
 */
package com.rsa.batchjob.common;

public class SimpleBatchJob extends BatchJob {
	
	
	private static final long serialVersionUID = 2156888581497957441L;

	private InstanceRestriction originalBatchJobsInstanceRestriction;
	
	public SimpleBatchJob() {
		super();
	}
	
	/**
	 * Each value passes from the source's getter to this object's setter; whether mutable values
	 * end up shared depends on those accessors.
	 */
	public SimpleBatchJob(BatchJob bj) {
		super();
		
		this.setId(bj.getId());
	    this.setName(bj.getName());
	    this.setPrincipal(bj.getPrincipal());
	    this.setCreationTime(bj.getCreationTime());
	    this.setStatus(bj.getStatus());
	    this.setCategory(bj.getCategory());
	    this.setResultLocation(bj.getResultLocation());
	    
	    this.setDescription(bj.getDescription());
	    this.setErrorMessage(bj.getErrorMessage());
	    this.setErrorKey(bj.getErrorKey());
	    
	    this.setScheduleId(bj.getScheduleId());
	    this.setNotificationEmails(bj.getNotificationEmails());
	    
	    this.setTotalNumber(bj.getTotalNumber());
	    this.setFinishedNumber(bj.getFinishedNumber());
	    this.setProgressMsg(bj.getProgressMsg());
	    
	    this.setCompleteDate(bj.getCompleteDate());
	    this.setPrincipalUid(bj.getPrincipalUid());
	    this.setAge(bj.getAge());
	    
	    this.setRealmId(bj.getRealmId());
	    this.setRestrictToInstanceId(bj.getRestrictToInstanceId());
	    // Held in a field of this class rather than passed to a setter; getInstanceRestriction
	    // returns it unchanged, and it stays null after the no-argument constructor.
	    this.originalBatchJobsInstanceRestriction = bj.getInstanceRestriction();	    
	}

	@Override
	public String retrieveBatchJobRunnerClassName() {
		return null;
	}

	/**
	 * Only delegates to the superclass.
	 */
	public void setCategory(String aNewCategory) {
		super.setCategory(aNewCategory);
	}
	
	public InstanceRestriction getInstanceRestriction() {
		return originalBatchJobsInstanceRestriction;
	}
}
