/*
 * A concrete BatchJob that names no runner class; it can copy the state of any other BatchJob and
 * lets callers set its category directly.
 */
package com.rsa.batchjob.common;

/**
 * Generic BatchJob class for simple batch job that do not need a seperate BatchJobRunner.
 * 
 */
public class SimpleBatchJob extends BatchJob{

	private static final long serialVersionUID = 2156888581497957441L;
	
	public SimpleBatchJob(){
		
	}
	
	
	/**
	 * Copy constructor to create SimpleBatchJob from given BatchJob. 
	 */
	public SimpleBatchJob(BatchJob job)
	{
		// Copies every field through the getters and setters, except the error parameters and the
		// result, which stay null.
		this.setId(job.getId());
		this.setName(job.getName());
		this.setPrincipal(job.getPrincipal());
		this.setCreationTime(job.getCreationTime());
		this.setStatus(job.getStatus());
		this.setCategory(job.getCategory());
		this.setResultLocation(job.getResultLocation());
		this.setDescription(job.getDescription());
		this.setErrorMessage(job.getErrorMessage());
		this.setErrorKey(job.getErrorKey());
		this.setNodeId(job.getNodeId());
		this.setScheduleId(job.getScheduleId());
		this.setNotificationEmails(job.getNotificationEmails());
		this.setTotalNumber(job.getTotalNumber());
		this.setFinishedNumber(job.getFinishedNumber());
		this.setProgressMsg(job.getProgressMsg());
		this.setCompleteDate(job.getCompleteDate());
		this.setPrincipalUid(job.getPrincipalUid());
		this.setAge(job.getAge());
		this.setRealmId(job.getRealmId());
	}

	@Override
	public String retrieveBatchJobRunnerClassName() {
		// With no class name, createBatchJobRunner(boolean) makes Class.forName fail, which
		// surfaces as a SystemException; a runner must be passed to the protected overload
		// instead.
		return null;
	}
	
	@Override
	public void setCategory(String category){
		super.setCategory(category);
	}
}
