package com.rsa.ucm.request.data;

import java.util.Date;

/**
 * Data of Workflow Request Action DTO as it is carried between the commands and the services.
 */
public class WorkflowRequestActionDTO implements java.io.Serializable {

    /**
     * Changing this value makes streams written with the current value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * Declared as Object, so the runtime value must itself be Serializable or writing this DTO
     * throws NotSerializableException.
     */
    private Object actionType;
    private String createdBy;
    private Date createdOn;
    private String notes;
    private String workflowRequestId;
    private String actionStatus;

    public String getNotes() {
        return notes;
    }

    public String getWorkflowRequestId() {
        return workflowRequestId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public String getId() {
        return id;
    }

    public Object getActionType() {
        return actionType;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActionType(Object actionType) {
        this.actionType = actionType;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The caller's Date instance is kept, so later changes to it show through this DTO.
     */
    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setWorkflowRequestId(String workflowRequestId) {
        this.workflowRequestId = workflowRequestId;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }
}
