package com.rsa.ucm.internal.workflow.data;

/**
 * Data of Workflow Process as it is carried between the commands and the services.
 */
public class WorkflowProcess implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * processId, processOrder and workflowStep are Object and must be Serializable when the
     * process is serialized.
     */
    private Object processId;
    /**
     * Nothing here sorts processes by this value or checks it for duplicates.
     */
    private Object processOrder;
    private String id;
    private Object workflowStep;
    private String workflowId;

    public Object getProcessId() {
        return processId;
    }

    public Object getProcessOrder() {
        return processOrder;
    }

    public String getId() {
        return id;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public Object getWorkflowStep() {
        return workflowStep;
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

    public void setWorkflowStep(Object workflowStep) {
        this.workflowStep = workflowStep;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }
}
