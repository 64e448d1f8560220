package com.rsa.ucm.internal.workflow.data;

import java.util.Date;
import java.util.List;

/**
 * Data of Workflow Request as it is carried between the commands and the services.
 */
public class WorkflowRequest implements java.io.Serializable {

    /**
     * Kept at 1; changing it makes instances serialized under the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String workflowRequestId;
    private String modifiedBy;
    /**
     * Dates are held by reference, so a caller that changes the Date it passed or received also
     * changes this object.
     */
    private Date modifiedOn;
    private String workflowId;
    private String createdBy;
    private Date createdOn;
    private String currentAction;
    /**
     * Typed Object, so any value is accepted and readers must cast what the getter returns.
     */
    private Object currentWorkflowStep;
    private String notes;
    /**
     * Both counts default to 0 when never set, and nothing here rejects negative values.
     */
    private int pendingApprovals;
    private int pendingDistributions;
    private String state;
    private List<WorkflowRequestAction> workflowRequestActions;

    public void setWorkflowRequestId(String workflowRequestId) {
        this.workflowRequestId = workflowRequestId;
    }

    public String getCurrentAction() {
        return currentAction;
    }

    public Object getCurrentWorkflowStep() {
        return currentWorkflowStep;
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

    public int getPendingApprovals() {
        return pendingApprovals;
    }

    public int getPendingDistributions() {
        return pendingDistributions;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public String getWorkflowRequestId() {
        return workflowRequestId;
    }

    public String getState() {
        return state;
    }

    public List<WorkflowRequestAction> getWorkflowRequestActions() {
        return workflowRequestActions;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setCurrentAction(String currentAction) {
        this.currentAction = currentAction;
    }

    public void setCurrentWorkflowStep(Object currentWorkflowStep) {
        this.currentWorkflowStep = currentWorkflowStep;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPendingApprovals(int pendingApprovals) {
        this.pendingApprovals = pendingApprovals;
    }

    public void setPendingDistributions(int pendingDistributions) {
        this.pendingDistributions = pendingDistributions;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The caller's list itself is stored and the getter returns that same list, so changes made on
     * either side show through.
     */
    public void setWorkflowRequestActions(List<WorkflowRequestAction> workflowRequestActions) {
        this.workflowRequestActions = workflowRequestActions;
    }
}
