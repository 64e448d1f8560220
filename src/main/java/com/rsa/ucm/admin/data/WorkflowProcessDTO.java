package com.rsa.ucm.admin.data;

/**
 * Data of Workflow Process DTO as it is carried between the commands and the services.
 */
public class WorkflowProcessDTO implements java.io.Serializable {

    /**
     * Changing this value stops instances serialized with 1L from being read back.
     */
    private static final long serialVersionUID = 1L;
    private Object processId;
    /**
     * processId, processOrder and workflowStep are untyped Objects. Nothing here compares or
     * checks the order values.
     */
    private Object processOrder;
    private String id;
    /**
     * The workflow ID is kept as a plain String with no format check.
     */
    private String workflowId;
    private Object workflowStep;

    public Object getProcessId() {
        return processId;
    }

    public Object getProcessOrder() {
        return processOrder;
    }

    public String getId() {
        return id;
    }

    public Object getWorkflowStep() {
        return workflowStep;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setProcessId(Object processId) {
        this.processId = processId;
    }

    public void setProcessOrder(Object processOrder) {
        this.processOrder = processOrder;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setWorkflowStep(Object workflowStep) {
        this.workflowStep = workflowStep;
    }
}
