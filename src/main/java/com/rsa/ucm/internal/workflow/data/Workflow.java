package com.rsa.ucm.internal.workflow.data;

/**
 * Data of Workflow as it is carried between the commands and the services.
 */
public class Workflow implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts false, so a new workflow is disabled until setEnabled(true); both counts start at 0.
     */
    private boolean enabled;
    private int numApprovals;
    private int numDistributions;
    /**
     * Kept and returned as the same array, null until set. Each process carries its own
     * workflowId, and nothing here keeps it equal to this workflow's ID.
     */
    private WorkflowProcess[] workflowProcesses;
    private String workflowId;
    private String workflowName;
    private String securityDomain;

    public String getWorkflowId() {
        return workflowId;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getNumApprovals() {
        return numApprovals;
    }

    public int getNumDistributions() {
        return numDistributions;
    }

    public WorkflowProcess[] getWorkflowProcesses() {
        return workflowProcesses;
    }

    public String getSecurityDomain() {
        return securityDomain;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNumApprovals(int numApprovals) {
        this.numApprovals = numApprovals;
    }

    public void setNumDistributions(int numDistributions) {
        this.numDistributions = numDistributions;
    }

    public void setWorkflowProcesses(WorkflowProcess[] workflowProcesses) {
        this.workflowProcesses = workflowProcesses;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    public void setSecurityDomain(String securityDomain) {
        this.securityDomain = securityDomain;
    }
}
