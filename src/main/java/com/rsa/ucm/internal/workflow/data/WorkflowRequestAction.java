package com.rsa.ucm.internal.workflow.data;

import java.util.Date;

/**
 * Data of Workflow Request Action as it is carried between the commands and the services.
 */
public class WorkflowRequestAction implements java.io.Serializable {

    /**
     * Kept at 1; a changed value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String actionStatus;
    /**
     * Typed Object, so any value is accepted and readers must cast what getActionType returns.
     */
    private Object actionType;
    private String createdBy;
    private String id;
    private Date modifiedOn;
    private String notes;
    private String workflowRequestId;

    public String getId() {
        return id;
    }

    public Object getActionType() {
        return actionType;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public String getNotes() {
        return notes;
    }

    public String getWorkflowRequestId() {
        return workflowRequestId;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    public void setActionType(Object actionType) {
        this.actionType = actionType;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The Date is stored by reference, not copied.
     */
    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setWorkflowRequestId(String workflowRequestId) {
        this.workflowRequestId = workflowRequestId;
    }
}
