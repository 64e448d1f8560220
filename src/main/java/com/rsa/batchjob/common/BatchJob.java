/*
 * Serializable record of one batch job: its id, owner, status code, category, progress counters,
 * error details and result. It also knows how to obtain the runner that executes it. Each subclass
 * supplies a runner name and an InstanceRestriction. createBatchJobRunner turns that name into a
 * component bean, a class loaded by reflection, or a do-nothing runner. It then attaches this job
 * to the runner and can validate it. Privilege and argument failures pass through unchanged, and
 * any other failure is wrapped in an unchecked SystemException.
 */
package com.rsa.batchjob.common;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.NoSuchComponentException;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public abstract class BatchJob implements Serializable {
    static final long serialVersionUID = -1973952567995200873L;

    public static final String CATEGORY_SYSTEM_MAINTENANCE = "System Maintenance";
    public static final String CATEGORY_BACKGROUND_COMMAND = "Background Command";
    public static final String CATEGORY_REPORT = "REPORT";

    /**
     * Status codes stored in the status byte. The values do not follow declaration order:
     * NOT_FOUND is -1 and the three delete states (8 to 10) come after COMPLETED_WITH_ERROR (7).
     */
    public static final byte STATUS_WAITING = 0;
    public static final byte STATUS_IN_PROCESS = 1;
    public static final byte STATUS_COMPLETED = 2;
    public static final byte STATUS_ERROR = 3;
    public static final byte STATUS_IN_SCHEDULE = 4;
    public static final byte STATUS_CANCELING = 5;
    public static final byte STATUS_CANCELED = 6;
    public static final byte STATUS_COMPLETED_WITH_ERROR = 7;
    public static final byte STATUS_NOT_FOUND = -1;
    public static final byte STATUS_DELETE_REQUESTED = 8;
    public static final byte STATUS_DELETING = 9;
    public static final byte STATUS_DELETE_FAILED = 10;

    /**
     * String keys, each equal to its own constant name. NODE_ID is kept only as a deprecated key.
     */
    public static final String NAME = "NAME";
    public static final String PRINCIPAL_UID = "PRINCIPAL_UID";
    public static final String CATEGORY = "CATEGORY";
    public static final String CREATED_ON = "CREATED_ON";
    public static final String COMPLETED_ON = "COMPLETED_ON";
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    public static final String STATUS = "STATUS";
    public static final String KEY1 = "KEY1";
    public static final String KEY2 = "KEY2";
    public static final String KEY3 = "KEY3";
    @Deprecated
    public static final String NODE_ID = "NODE_ID";
    public static final String RESTRICT_TO_INSTANCE_ID = "RESTRICT_TO_INSTANCE_ID";

    /**
     * Drives how a Batch Job will be run on a multiple instance cluster.
     */
    public static enum InstanceRestriction {
        ALLOW_ON_PRIMARY_ONLY, ALLOW_ON_ALL_INSTANCES, RESTRICT_TO_ONE_INSTANCE
    }

    /**
     * job id
     */
    private GUID id;

    /**
     * name of job
     */
    private String name;

    /**
     * the owner
     */
    private GUID principal;

    private String principalUid;

    /**
     * creation time
     */
    private Date creationTime;

    /**
     * status
     */
    private byte status;

    /**
     * category
     */
    private String category;

    /**
     * result location
     */
    private String resultLocation;

    /**
     * description
     */
    private String description;

    /**
     * error message
     */
    private String errorMessage;

    /**
     * error key
     */
    private String errorKey;

    /**
     * Exposed through getErrroParams and setErrroParams under this spelling. toString leaves it
     * out.
     */
    private Object[] errroParams;

    /**
     * Id of related schedule job
     */
    private GUID scheduleId;

    /**
     * complete date
     */
    private Date completeDate;

    /**
     * email addresses for notification
     */
    private String notificationEmails = null;

    /**
     * for showing job progress
     */
    private int totalNumber = -1;
    /**
     * The total starts at -1 and the finished count at 0. BatchJobRunner.refreshProgress sends
     * both, with progressMsg, to the helper.
     */
    private int finishedNumber = 0;
    private String progressMsg = null;
    /**
     * Declared Serializable so that storing a result keeps the whole job serializable.
     */
    private Serializable result = null;
    /**
     * Read and written through getAge and setAge.
     */
    private int jobAge = 0;
    private GUID realmId;
    private GUID restrictToInstanceId;

    /**
     * The returned name is tried first as a component bean name and then as a fully qualified
     * class name. A blank name selects the built-in NullBatchJobRunner.
     */
    public abstract String retrieveBatchJobRunnerClassName();

    /**
     * Passes a null runner, so the overload below always creates a new one.
     */
    public BatchJobRunner createBatchJobRunner(boolean validate) throws InsufficientPrivilegeException,
                                                                        InvalidArgumentException {
        return createBatchJobRunner(validate, null);
    }

    /**
     * Subclasses may pass a runner they already have; a null runner means one is created from
     * retrieveBatchJobRunnerClassName. The job is attached to the runner in both cases, and
     * validate runs only when requested.
     */
    protected BatchJobRunner createBatchJobRunner(boolean validate,
                                                  BatchJobRunner runner)
                                                                        throws InsufficientPrivilegeException,
                                                                        InvalidArgumentException {
        try {
            // try IMS component first
            BatchJobRunner myRunner;
            if (runner == null)
                myRunner = createBatchJobRunner();
            else
                myRunner = runner;
            // The job is attached before validate, so validation sees it; the runner permission
            // checks read batchJob.getPrincipal(). setBatchJob is declared to throw Exception, and
            // that is handled by the generic catch below.
            myRunner.setBatchJob(this);
            if (validate)
                myRunner.validate();
            return myRunner;
        } catch (InsufficientPrivilegeException ipe) {
            throw ipe;
        } catch (InvalidArgumentException iae) {
            throw iae;
        } catch (Exception e) {
            // All other failures become an unchecked SystemException wrapping the cause. These
            // include bean lookup errors other than NoSuchComponentException, class loading,
            // instantiation and setBatchJob failures.
            throw new SystemException(e);
        }
    }

    private BatchJobRunner createBatchJobRunner() throws ClassNotFoundException, InstantiationException,
                                                         IllegalAccessException {
        String name = retrieveBatchJobRunnerClassName();
        // StringUtils.isBlank treats null, empty and whitespace-only names alike.
        if (StringUtils.isBlank(name)) {
            return new NullBatchJobRunner();
        } else {
            try {
                return (BatchJobRunner) ComponentUtils.getBean(name);
            } catch (NoSuchComponentException e) {
                // This runs when no component has that name. The class is loaded and initialized
                // through the thread context class loader, and newInstance needs an accessible
                // no-argument constructor. ClassNotFoundException and the other checked errors go
                // up to the caller, which wraps them.
                ClassLoader ctxLoader = Thread.currentThread().getContextClassLoader();
                Class<?> runnerClass = Class.forName(name, true, ctxLoader);
                return (BatchJobRunner) runnerClass.newInstance();
            }
        }

    }

    /**
     * @return the id
     */
    public GUID getId() {
        return id;
    }

    /**
     * @param id
     *        the id to set
     */
    public void setId(GUID id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *        the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the principal
     */
    public GUID getPrincipal() {
        return principal;
    }

    /**
     * @param principal
     *        the principal to set
     */
    public void setPrincipal(GUID principal) {
        this.principal = principal;
    }

    /**
     * @return the creationTime
     */
    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * @param creationTime
     *        the creationTime to set
     */
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * @return the status
     */
    public byte getStatus() {
        return status;
    }

    /**
     * @param status
     *        the status to set
     */
    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category
     *        the category to set
     */
    protected void setCategory(String category) {
        // Protected, so only subclasses and this package can set the category.
        this.category = category;
    }

    /**
     * @return the resultLocation
     */
    public String getResultLocation() {
        return resultLocation;
    }

    /**
     * @param resultLocation
     *        the resultLocation to set
     */
    public void setResultLocation(String resultLocation) {
        this.resultLocation = resultLocation;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *        the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorMessage
     *        the errorMessage to set
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * @return the errorKey
     */
    public String getErrorKey() {
        return errorKey;
    }

    /**
     * @param errorKey
     *        the errorKey to set
     */
    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public Object[] getErrroParams() {
        return errroParams;
    }

    public void setErrroParams(Object[] errroParams) {
        this.errroParams = errroParams;
    }

    /**
     * @return always null
     * @deprecated Node ID is no longer stored for batch jobs.
     */
    @Deprecated
    public String getNodeId() {
        return null;
    }

    /**
     * @param nodeId
     *        ignored
     * @deprecated Node ID is no longer stored for batch jobs. Setting this value will have no effect.
     */
    @Deprecated
    public void setNodeId(String nodeId) {
    }

    /**
     * @return the scheduleId
     */
    public GUID getScheduleId() {
        return scheduleId;
    }

    /**
     * @param scheduleId
     *        the scheduleId to set
     */
    public void setScheduleId(GUID scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     *
     * @return emails for notification
     */
    public String getNotificationEmails() {
        return notificationEmails;
    }

    /**
     * @param notificationEmails
     *        emails for notification
     */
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

    public Serializable getResult() {
        return result;
    }

    public void setResult(Serializable result) {
        this.result = result;
    }

    /**
     * Sets the progress message
     *
     * @param progressMsg
     *        the progress message to set
     */
    public void setProgressMsg(String progressMsg) {
        this.progressMsg = progressMsg;

    }

    /**
     * The three key hooks return null unless a subclass overrides them.
     */
    public String retrieveKey1() {
        return null;
    }

    public String retrieveKey2() {
        return null;
    }

    public String retrieveKey3() {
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

    public void setAge(int jobAge) {
        this.jobAge = jobAge;
    }

    public int getAge() {
        return jobAge;
    }

    public void setRealmId(GUID realmId) {
        this.realmId = realmId;
    }

    public GUID getRealmId() {
        return realmId;
    }

    public GUID getRestrictToInstanceId() {
        return restrictToInstanceId;
    }

    public void setRestrictToInstanceId(GUID restrictToInstanceId) {
        this.restrictToInstanceId = restrictToInstanceId;
    }

    /**
     * Each subclass decides where it may run on a cluster. toString also calls this method.
     */
    public abstract InstanceRestriction getInstanceRestriction();

    /**
     * The output lists most fields but leaves out notificationEmails, errroParams and realmId. The
     * last entry comes from the subclass getInstanceRestriction.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append("BatchJob {");
        str.append("id=").append(id).append(", ");
        str.append("name: ").append(name).append(", ");
        str.append("principal: ").append(principal).append(", ");
        str.append("principal UID: ").append(principalUid).append(", ");
        str.append("creation time: ").append(creationTime).append(", ");
        str.append("status: ").append(status).append(", ");
        str.append("category: ").append(category).append(", ");
        str.append("result location: ").append(resultLocation).append(", ");
        str.append("description: ").append(description).append(", ");
        str.append("error message: ").append(errorMessage).append(", ");
        str.append("error key: ").append(errorKey).append(", ");
        str.append("schedule ID: ").append(scheduleId).append(", ");
        str.append("completion date: ").append(completeDate).append(", ");
        str.append("total number: ").append(totalNumber).append(", ");
        str.append("finished number: ").append(finishedNumber).append(", ");
        str.append("progress message: ").append(progressMsg).append(", ");
        str.append("result: ").append(result).append(", ");
        str.append("job age: ").append(jobAge).append(", ");
        str.append("restrictToInstanceId: ").append(restrictToInstanceId).append(", ");
        str.append("getInstanceRestriction(): ").append(getInstanceRestriction()).append("}");

        return str.toString();
    }

    /**
     * Chosen when the runner name is blank. Validation, permission checks and cleanup do nothing,
     * and no transaction is asked for.
     */
    private static final class NullBatchJobRunner extends BatchJobRunner {

        public NullBatchJobRunner() {
        }

        @Override
        public void checkAddJobPermission() throws InsufficientPrivilegeException {
        }

        @Override
        public void cleanup() throws Exception {
        }

        @Override
        public boolean requireTransaction() {
            return false;
        }

        @Override
        public byte startBatchJob() throws Exception {
            // Does no work and reports STATUS_ERROR.
            return BatchJob.STATUS_ERROR;
        }

        @Override
        public void validate() throws InvalidArgumentException, InsufficientPrivilegeException {
        }
    }

}
