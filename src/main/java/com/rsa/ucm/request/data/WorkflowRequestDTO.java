package com.rsa.ucm.request.data;

import java.util.Date;

/**
 * Data of Workflow Request DTO as it is carried between the commands and the services.
 */
public class WorkflowRequestDTO implements java.io.Serializable {

    /**
     * Changing this value makes streams written with the current value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String notes;
    private String currentAction;
    /**
     * The runtime value must be Serializable, or writing this DTO throws NotSerializableException.
     */
    private Object currentWorkflowStep;
    private String modifiedBy;
    private Date modifiedOn;
    /**
     * Both counters default to 0 when never set, so 0 cannot tell an empty count from an unfilled
     * one.
     */
    private int pendingApprovals;
    private int pendingDistributions;
    private String workflowId;
    private String requestId;
    private String state;
    private WorkflowRequestActionDTO[] workflowRequestActions;

    public String getRequestId() {
        return requestId;
    }

    public WorkflowRequestActionDTO[] getWorkflowRequestActions() {
        return workflowRequestActions;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public int getPendingApprovals() {
        return pendingApprovals;
    }

    public int getPendingDistributions() {
        return pendingDistributions;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setCurrentAction(String currentAction) {
        this.currentAction = currentAction;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public String getCurrentAction() {
        return currentAction;
    }

    public Object getCurrentWorkflowStep() {
        return currentWorkflowStep;
    }

    public String getNotes() {
        return notes;
    }

    public String getState() {
        return state;
    }

    public void setCurrentWorkflowStep(Object currentWorkflowStep) {
        this.currentWorkflowStep = currentWorkflowStep;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setPendingApprovals(int pendingApprovals) {
        this.pendingApprovals = pendingApprovals;
    }

    public void setPendingDistributions(int pendingDistributions) {
        this.pendingDistributions = pendingDistributions;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The caller's array itself is kept, not a copy, and the getter returns that same array; it is
     * null until set.
     */
    public void setWorkflowRequestActions(WorkflowRequestActionDTO[] workflowRequestActions) {
        this.workflowRequestActions = workflowRequestActions;
    }
}
