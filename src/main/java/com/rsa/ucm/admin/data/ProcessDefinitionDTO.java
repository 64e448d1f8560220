/*
 * Carries a process definition's id, name, workflow attributes, approval and distribution counts,
 * enabled flag and security domain as a serializable value. The boolean isEnabled and the string
 * availableStatus are kept in step by their setters, with "1" meaning enabled and "0" disabled.
 * Activities are not stored; each call to getActivities rebuilds them from the two counts.
 */
package com.rsa.ucm.admin.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class ProcessDefinitionDTO implements Serializable {

	private static final long serialVersionUID = 1905159028958917346L;
	private String processDefinitionID;
    private String processDefinitionName;
    private NameValuePair[] workflowAttributes;
    private int numApprovals;
    private int numDistributions;
    private boolean isEnabled;
    private String securityDomain;
	/**
	 * Mirrors isEnabled: "1" after enabling, "0" after setEnabled(false), otherwise whatever
	 * string setAvailableStatus last received, and null before either setter runs.
	 */
	private String availableStatus;

	public ProcessDefinitionDTO(){
		super();
	}
    
    public String getProcessDefinitionID()
    {
        return processDefinitionID;
    }

    public void setProcessDefinitionID(String processDefinitionID)
    {
        this.processDefinitionID = processDefinitionID;
    }

    public String getProcessDefinitionName()
    {
        return processDefinitionName;
    }

    public void setProcessDefinitionName(String processDefinitionName)
    {
        this.processDefinitionName = processDefinitionName;
    }
    
    /**
     * When enabled, the stored status is overwritten with "1" before it is returned; when
     * disabled, the stored value, possibly null, is returned unchanged.
     */
    public String getAvailableStatus() {
		if(isEnabled)
			availableStatus = "1";
		return availableStatus;
	}

	/**
	 * Only the exact string "1" enables; null, "0" or any other value disables, yet the given
	 * string is stored as is, so "yes" leaves isEnabled false and the status "yes".
	 */
	public void setAvailableStatus(String availableStatus) {
		if("1".equals(availableStatus))
			isEnabled = true;
		else 
			isEnabled = false;
		this.availableStatus = availableStatus;
	}

	// User data is not stored; the getter always returns an empty array.
	public NameValuePair[] getUserData() {
		return new NameValuePair[0];
	}

	public void setUserData(NameValuePair[] userData) {
	}
	
	
    /**
     * Returns a new array on each call, built from numApprovals and numDistributions rather than
     * from stored activities.
     */
    public ActivityDTO[] getActivities() {
		return getActivityDTOs();
	}

	public void setActivities(ActivityDTO[] activities) {
		
	}
	

	public NameValuePair[] getWorkflowAttributes()
    {
        return workflowAttributes;
    }

    public void setWorkflowAttributes(NameValuePair[] workflowAttributes)
    {
        this.workflowAttributes = workflowAttributes;
    }

    public int getNumApprovals()
    {
        return numApprovals;
    }

    public void setNumApprovals(int numApprovals)
    {
        this.numApprovals = numApprovals;
    }

    public int getNumDistributions()
    {
        return numDistributions;
    }

    public void setNumDistributions(int numDistributions)
    {
        this.numDistributions = numDistributions;
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    /**
     * Writes "1" or "0" into availableStatus so that getAvailableStatus agrees with the flag.
     */
    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;   
        if(isEnabled)
        	availableStatus = "1" ;
        else
        	availableStatus = "0" ;
    }

    public String getSecurityDomain() {
		return securityDomain;
	}

	public void setSecurityDomain(String securityDomain) {
		this.securityDomain = securityDomain;
	}

	/**
	 * Builds numApprovals + numDistributions activities, marking the first numApprovals with
	 * IS_APPROVER_WORKITEM "true" and the rest "false"; for example 2 approvals and 1 distribution
	 * give true, true, false, and zero of each gives an empty array. A negative sum makes the
	 * array allocation throw NegativeArraySizeException.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private ActivityDTO[] getActivityDTOs() {
		//just returns the approvals and distributions
		int numActivities = numApprovals + numDistributions;
		ActivityDTO[] legacyActivities = new ActivityDTO[numActivities];
		for (int i = 0; i < numActivities; i++) {
			legacyActivities[i] = new ActivityDTO();
			Map actUserData = new HashMap();
			if (i < numApprovals) {
				actUserData.put("IS_APPROVER_WORKITEM", "true");
			} else {
				actUserData.put("IS_APPROVER_WORKITEM", "false");
			}
			legacyActivities[i].setUserData(NameValuePair
					.fromMap(actUserData));
		}
		return legacyActivities;
	}


}
