package com.rsa.ucm.ssointegration.data;

import com.rsa.ims.admin.Modification;
import com.rsa.ucm.internal.workflow.data.WorkflowRequest;
import java.util.Date;

/**
 * Data of UCM Request as it is carried between the commands and the services.
 */
public class UCMRequest implements java.io.Serializable {

    /**
     * Changing this value makes streams written with the current value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * status and rowVersion default to 0 when never set.
     */
    private int status;
    /**
     * The array passed to setAttribute is kept and returned as is; a null array and an empty one
     * stay distinct.
     */
    private UCMAttribute[] attribute;
    /**
     * WorkflowRequest and the Modification elements are written with this object, so their runtime
     * classes must be Serializable.
     */
    private WorkflowRequest workflowRequest;
    private Modification[] modification;
    private String createdBy;
    /**
     * The Date objects are held by reference, so changing one after setting it also changes this
     * request.
     */
    private Date createdOn;
    private String identitySourceID;
    private String modifiedBy;
    private Date modifiedOn;
    private String notes;
    private String requestID;
    private String confirmNumber;
    private String securityDomainID;
    private String selfServiceOperationID;
    private long rowVersion;
    private String activityStatus;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAttribute(UCMAttribute[] attribute) {
        this.attribute = attribute;
    }

    
    public void setWorkflowRequest(WorkflowRequest workflowRequest) {
        this.workflowRequest = workflowRequest;
    }

    /**
     * The caller's array is kept, not copied.
     */
    public void setModification(Modification[] modification) {
        this.modification = modification;
    }

    
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setConfirmNumber(String confirmNumber) {
        this.confirmNumber = confirmNumber;
    }

    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }

    public void setSelfServiceOperationID(String selfServiceOperationID) {
        this.selfServiceOperationID = selfServiceOperationID;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public UCMAttribute[] getAttribute() {
        return attribute;
    }

    public WorkflowRequest getWorkflowRequest() {
        return workflowRequest;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public String getNotes() {
        return notes;
    }

    public String getConfirmNumber() {
        return confirmNumber;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getSelfServiceOperationID() {
        return selfServiceOperationID;
    }

    public int getStatus() {
        return status;
    }

    public String getIdentitySourceID() {
        return identitySourceID;
    }

    public String getSecurityDomainID() {
        return securityDomainID;
    }

    public long getRowVersion() {
        return rowVersion;
    }
}
