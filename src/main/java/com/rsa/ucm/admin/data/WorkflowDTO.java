/*
 * A serializable holder for one workflow's settings: its id, name, process steps, approval and
 * distribution counts, enabled flag and security domain. Each value is set and read through a
 * plain bean getter and setter with no validation, so null strings, a null array and negative
 * counts are all accepted as given.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;

public final class WorkflowDTO
    implements Serializable
{

    /**
     * Fixed stream version id; changing it makes previously serialized instances fail to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 1905159028958917346L;
	
	private String workflowId;
    private String workflowName;
    /**
     * The setter stores the caller's array reference, and the getter hands the same reference
     * back, so later changes to that array's elements show through this object.
     */
    private WorkflowProcessDTO[] workflowProcesses;
    private int numApprovals;
    private int numDistributions;
    /**
     * Exposed as the bean property "enabled" through isEnabled and setEnabled rather than through
     * the field's own name.
     */
    private boolean isEnabled;
    private String securityDomain;

	
    public String getWorkflowId()
    {
        return this.workflowId;
    }

    
    public void setWorkflowId(String workflowId)
    {
        this.workflowId = workflowId;
    }

    
    public String getWorkflowName()
    {
        return this.workflowName;
    }

    
    public void setWorkflowName(String workflowName)
    {
        this.workflowName = workflowName;
    }

    
    public int getNumApprovals()
    {
        return this.numApprovals;
    }

    
    public void setNumApprovals(int numApprovals)
    {
        this.numApprovals = numApprovals;
    }

    
    public int getNumDistributions()
    {
        return this.numDistributions;
    }

    
    public void setNumDistributions(int numDistributions)
    {
        this.numDistributions = numDistributions;
    }

    
    public boolean isEnabled()
    {
        return this.isEnabled;
    }

    
    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

    
    public WorkflowProcessDTO[] getWorkflowProcesses()
    {
        return this.workflowProcesses;
    }

    
    public void setWorkflowProcesses(WorkflowProcessDTO[] workflowProcesses)
    {
        this.workflowProcesses = workflowProcesses;
    }

    
    public String getSecurityDomain()
    {
        return this.securityDomain;
    }

    
    public void setSecurityDomain(String securityDomain)
    {
        this.securityDomain = securityDomain;
    }


}
