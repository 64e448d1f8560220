package com.rsa.batchjob.common;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

import java.io.Serializable;
import java.util.Date;

/**
 * Base class of batch job information and execution
 * 
 */
public abstract class BatchJob implements Serializable {

	/**
	 * Changing this value makes previously serialized jobs fail to deserialize.
	 */
	static final long serialVersionUID = -1973952567995200873L;

	/**
	 * The batch job runner was created, but not started to run.
	 */
	public static final byte STATUS_WAITING = 0;

	/**
	 * Batch job runner is running.
	 */
	public static final byte STATUS_IN_PROCESS = 1;

	/**
	 * Batch job runner finished running.
	 */
	public static final byte STATUS_COMPLETED = 2;

	/**
	 * Running was failed
	 */
	public static final byte STATUS_ERROR = 3;

	/**
	 * Batch job is in a schedule
	 */
	public static final byte STATUS_IN_SCHEDULE = 4;

	/**
	 * Batch job started to cancel
	 */
	public static final byte STATUS_CANCELING = 5;

	/**
	 * Batch job was canceled
	 */
	public static final byte STATUS_CANCELED = 6;

	/**
	 * Batch job completed with errors
	 */
	public static final byte STATUS_COMPLETED_WITH_ERROR = 7;

	/**
	 * Batch job not found
	 */
	public static final byte STATUS_NOT_FOUND = -1;

	/**
	 * Batch job delete has been requested but not started yet
	 */
	public static final byte STATUS_DELETE_REQUESTED = 8;

	/**
	 * Batch job is deleting
	 */
	public static final byte STATUS_DELETING = 9;

	/**
	 * Batch job delete failed   
	 */
	public static final byte STATUS_DELETE_FAILED = 10;

	/**
	 * batch job name column
	 */
	public static final String NAME = "NAME";
	
	/**
	 * batch job principal UID column
	 */
	public static final String PRINCIPAL_UID = "PRINCIPAL_UID";
	
	/**
	 * batch job type column
	 */
	public static final String CATEGORY = "CATEGORY";

	/**
	 * batch job creation date column
	 */
	public static final String CREATED_ON = "CREATED_ON";
	
	/**
	 * batch job completion date column
	 */
	public static final String COMPLETED_ON = "COMPLETED_ON";
	
	/**
	 * batch job status column
	 */
	public static final String STATUS = "STATUS";
	
	/**
	 * key1 search column
	 */
	public static final String KEY1 = "KEY1";
	
	/**
	 * key2 search column
	 */
	public static final String KEY2 = "KEY2";
	
	/**
	 * key3 search column
	 */
	public static final String KEY3 = "KEY3";

	private GUID id;

	private String name;

	private GUID principal;
	
	private String principalUid;

	private Date creationTime;

	private byte status;

	private String category;

	private String resultLocation;

	private String description;

	private String errorMessage;

	private String errorKey;

	/**
	 * The field name is kept as spelled because the public accessors use the same spelling.
	 */
	private Object[] errroParams;
		
	private String nodeId;
	
	private GUID scheduleId;
	
	/**
	 * Null means no notification addresses are set.
	 */
	private String notificationEmails = null;
	
	/**
	 * This is batch job's total number if it's countable
	 */
	private int totalNumber = -1;
	
	/**
	 * This is batch job's finished number if it's countable, usually
	 * finished number is a number of those batch job units that 
	 * was processed. 
	 */
	private int finishedNumber = 0;
	
	/**
	 * Null until a runner reports progress.
	 */
	private String progressMsg = null;
	
	/**
	 * Must be Serializable because the whole job is serialized along with it.
	 */
	private Serializable result = null;
	
	/**
	 * date property to save job completion date
	 */
	private Date completeDate;

	/**
	 * job age before expiration
	 */
	private int jobAge = 0;

	/**
	 * Null for jobs not tied to a realm.
	 */
	private GUID realmId;

	/**
	 * Gets {@link BatchJobRunner} class name based on the implementation in
	 * subclass
	 * 
	 * @return class name
	 */
	public abstract String retrieveBatchJobRunnerClassName();

	/**
	 * Creates an instance of {@link BatchJobRunner} which can be executed. The
	 * instance of {@link BatchJobRunner} is built using the context classloader
	 * and the instance will be validated if required.
	 * 
	 * @param validate
	 *            To indicate if the instance of {@link BatchJobRunner} is
	 *            validated.
	 * @return {@link BatchJobRunner}
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	public BatchJobRunner createBatchJobRunner(boolean validate)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		// Passing null makes the runner class be loaded by the name from
		// retrieveBatchJobRunnerClassName().
		return createBatchJobRunner(validate, null);
	}
	
	/**
	 * Creates an instance of {@link BatchJobRunner} which can be executed. The
	 * instance of {@link BatchJobRunner} is built using the given BatchJobRunner instance.
	 * 
	 * @param validate To indicate if the instance of {@link BatchJobRunner} is
	 *            validated.
	 * @param jobRunner The BatchJobRunner that is already available and can be reused.
	 * @return {@link BatchJobRunner}
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	protected BatchJobRunner createBatchJobRunner(boolean validate, BatchJobRunner jobRunner)
			throws InsufficientPrivilegeException, InvalidArgumentException {
		// The runner is either built by name through the context class loader or reused as passed
		// in; either way it is bound to this job before validation, so validate() sees the job's
		// fields.
		try {
			BatchJobRunner batchJobRunner;
			if(jobRunner == null) {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				batchJobRunner = (BatchJobRunner) Class
						.forName(this.retrieveBatchJobRunnerClassName(), true, cl).newInstance();
			} else {
				batchJobRunner = jobRunner;
			}
			
			batchJobRunner.setBatchJob(this);
			// InvalidArgumentException thrown here.
			if (validate) {
				batchJobRunner.validate();
			}
			return batchJobRunner;
		} catch (InsufficientPrivilegeException e) {
			throw e;
		} catch (InvalidArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	public GUID getId() {
		return id;
	}

	public void setId(GUID id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GUID getPrincipal() {
		return principal;
	}

	public void setPrincipal(GUID principal) {
		this.principal = principal;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	protected void setCategory(String category) {
		this.category = category;
	}

	public String getResultLocation() {
		return resultLocation;
	}

	public void setResultLocation(String resultLocation) {
		this.resultLocation = resultLocation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public Object[] getErrroParams() {
		return errroParams;
	}

	public void setErrroParams(Object[] errroParams) {
		this.errroParams = errroParams;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public GUID getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(GUID scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getNotificationEmails() {
		return notificationEmails;
	}

	public void setNotificationEmails(String notificationEmails) {
		this.notificationEmails = notificationEmails;
	}
	
	public int getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public int getFinishedNumber() {
		return finishedNumber;
	}

	public void setFinishedNumber(int finishedNumber) {
		this.finishedNumber = finishedNumber;
	}
	
	public String getProgressMsg() {
		return progressMsg;
	}	
	
	/**
	 * Gets the result object of this batch job
	 * @return
	 */
	public Serializable getResult() {
		return result;
	}	
	
	/**
	 * Sets the result object of this batch job
	 */
	public void setResult(Serializable result) {
		this.result = result;
	}	
	
	public void setProgressMsg(String progressMsg) {
		this.progressMsg = progressMsg;
	}
	
	/**
	 * Retrieves key1 that can be used to search batch job
	 * 
	 * @return key1 value
	 */
	public String retrieveKey1()
	{
		// Returns null here; subclasses override to supply a search value for the KEY1 column.
		return null;
	}
	
	/**
	 * Retrieves key2 that can be used to search batch job
	 * 
	 * @return key2 value
	 */
	public String retrieveKey2()
	{
		// Returns null here; subclasses override to supply a search value for the KEY2 column.
		return null;
	}
	
	/**
	 * Retrieves key3 that can be used to search batch job
	 * 
	 * @return key3 value
	 */
	public String retrieveKey3()
	{
		// Returns null here; subclasses override to supply a search value for the KEY3 column.
		return null;
	}

	public Date getCompleteDate() {
		return completeDate;
	}
	
	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	public String getPrincipalUid() {
		return principalUid;
	}

	public void setPrincipalUid(String principalUid) {
		this.principalUid = principalUid;
	}
	
	/**
	 * set job age before expired
	 */
	public void setAge(int jobAge) {
		this.jobAge = jobAge;
	}
	
	/**
	 * get job age before expired
	 */
	public int getAge() {
		return jobAge;
	}
	
	/**
	 * Sets realm id for jobs under a realm
	 * @param realmId
	 */
	public void setRealmId(GUID realmId) {
		this.realmId = realmId;
	}
	
	/**
	 * Gets realm id for jobs under a realm
	 */
	public GUID getRealmId() {
		return realmId;
	}

	/**
	 * Error parameters, notification emails and realm id are not included in this text.
	 */
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append("BatchJob {");
		buffer.append("id=").append(this.id);
		buffer.append(", name: ").append(this.name);
		buffer.append(", principal: ").append(this.principal);
		buffer.append(", principal UID: ").append(this.principalUid);
		buffer.append(", creation time: ").append(this.creationTime);
		buffer.append(", status: ").append(this.status);
		buffer.append(", category: ").append(this.category);
		buffer.append(", result location: ").append(this.resultLocation);
		buffer.append(", description: ").append(this.description);
		buffer.append(", error message: ").append(this.errorMessage);
		buffer.append(", error key: ").append(this.errorKey);
		buffer.append(", node ID: ").append(this.nodeId);
		buffer.append(", schedule ID: ").append(this.scheduleId);
		buffer.append(", completion date: ").append(this.completeDate);
		buffer.append(", total number: ").append(this.totalNumber);
		buffer.append(", finished number: ").append(this.finishedNumber);
		buffer.append(", progress message: ").append(this.progressMsg);
		buffer.append(", result: ").append(this.result);
		buffer.append(", job age: ").append(this.jobAge);
		buffer.append("}");
		return buffer.toString();
	}
}
