/*
 * Holds a self-service operation's id, name, security domain, enabled flag, email template id,
 * policy id and its workflows, which can be supplied either as WorkflowDTO or as
 * ProcessDefinitionDTO arrays. The setter for each form also converts and stores the other form,
 * and the process-definition getter rebuilds from workflows whenever they are set. The enabled
 * flag is exposed both as a boolean and as a "1"/"0" string.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;

public final class SelfServiceOperationDTO implements Serializable {

	private static final long serialVersionUID = 8821556088592246183L;

	private String selfServiceOperationID;
	private String selfServiceOperationName;
	private String securityDomainID;
	/**
	 * Backs both isAvailableStatus and the "1"/"0" string read and written by getEnabled and
	 * setEnabled.
	 */
	private boolean availableStatus;
	private ProcessDefinitionDTO[] processDefinitionDTO;
	private WorkflowDTO[] workflows;
	private String emailTemplateId;
	private String policyId;

	public String getSelfServiceOperationID() {
		return selfServiceOperationID;
	}

	public void setSelfServiceOperationID(String selfServiceOperationID) {
		this.selfServiceOperationID = selfServiceOperationID;
	}

	public String getSelfServiceOperationName() {
		return selfServiceOperationName;
	}

	public void setSelfServiceOperationName(String selfServiceOperationName) {
		this.selfServiceOperationName = selfServiceOperationName;
	}

	/**
	 * Workflows take precedence: when they are non-null, a freshly converted array is returned on
	 * each call, so edits to its elements are not kept; the stored array is returned only when
	 * workflows is null.
	 */
	public ProcessDefinitionDTO[] getProcessDefinitionDTO() {

		if (workflows != null) {
			return this.convertWorkflows(workflows);
		}
		return processDefinitionDTO;
	}

	private ProcessDefinitionDTO[] convertWorkflows(WorkflowDTO[] workflows) {
		if (workflows == null)
			return null;
		ProcessDefinitionDTO[] processDefinitions = new ProcessDefinitionDTO[workflows.length];
		for (int i = 0; i < workflows.length; i++) {
			processDefinitions[i] = convert(workflows[i]);
		}
		return processDefinitions;
	}

	/**
	 * Copies only the enabled flag, the two counts, the id and the name; attributes and security
	 * domain stay unset, and a null entry maps to null.
	 */
	private ProcessDefinitionDTO convert(WorkflowDTO workflow) {
		if (workflow == null)
			return null;
		ProcessDefinitionDTO processDefinition = new ProcessDefinitionDTO();
		processDefinition.setEnabled(workflow.isEnabled());
		processDefinition.setNumApprovals(workflow.getNumApprovals());
		processDefinition.setNumDistributions(workflow.getNumDistributions());
		processDefinition.setProcessDefinitionID(workflow.getWorkflowId());
		processDefinition.setProcessDefinitionName(workflow.getWorkflowName());
		return processDefinition;
	}

	/**
	 * Also stores the workflow form; a null argument leaves workflows null and stores an empty
	 * array, which getProcessDefinitionDTO then returns.
	 */
	public void setProcessDefinitionDTO(
			ProcessDefinitionDTO[] processDefinitionDTO) {
		this.workflows = convert(processDefinitionDTO);
		if (processDefinitionDTO == null)
			this.processDefinitionDTO = new ProcessDefinitionDTO[0];
		else
			this.processDefinitionDTO = processDefinitionDTO;
	}

	/**
	 * Converts element by element, keeping array length and positions; null entries stay null.
	 */
	private static WorkflowDTO[] convert(ProcessDefinitionDTO[] cmdDTOs) {
		if (cmdDTOs == null)
			return null;
		WorkflowDTO[] out = new WorkflowDTO[cmdDTOs.length];
		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}

	private static WorkflowDTO convert(ProcessDefinitionDTO cmdDTO) {
		if (cmdDTO == null)
			return null;
		WorkflowDTO out = new WorkflowDTO();
		out.setWorkflowId(cmdDTO.getProcessDefinitionID());
		out.setWorkflowName(cmdDTO.getProcessDefinitionName());

		// Writes the status back into the source, which re-derives its enabled flag from the
		// string ("1" enables, anything else disables) before the flag is copied.
		if (cmdDTO.getAvailableStatus() != null)
			cmdDTO.setAvailableStatus(cmdDTO.getAvailableStatus());
		out.setEnabled(cmdDTO.isEnabled());
		out.setNumApprovals(cmdDTO.getNumApprovals());
		out.setNumDistributions(cmdDTO.getNumDistributions());
		return out;
	}

	public String getEnabled() {
		if (availableStatus)
			return "1";
		else
			return "0";

	}

	/**
	 * Only the exact string "1" sets true; null or any other string sets false.
	 */
	public void setEnabled(String enabled) {
		if ("1".equals(enabled))
			this.availableStatus = true;
		else
			this.availableStatus = false;
	}

	public String getSecurityDomainID() {
		return securityDomainID;
	}

	public void setSecurityDomainID(String securityDomainID) {
		this.securityDomainID = securityDomainID;
	}

	public boolean isAvailableStatus() {
		return availableStatus;
	}

	public void setAvailableStatus(boolean availableStatus) {
		this.availableStatus = availableStatus;
	}

	public String getEmailTemplateId() {
		return emailTemplateId;
	}

	public void setEmailTemplateId(String emaildTemplateId) {
		this.emailTemplateId = emaildTemplateId;
	}

	/**
	 * @return the workflows
	 */
	public WorkflowDTO[] getWorkflows() {
		return workflows;
	}

	/**
	 * @param workflows
	 *            the workflows to set
	 */
	public void setWorkflows(WorkflowDTO[] workflows) {
		// Also rebuilds the process-definition form from the new workflows; null clears both.
		this.workflows = workflows;
		processDefinitionDTO = convertWorkflows(workflows);
	}

	/**
	 * @return the policyId
	 */
	public String getPolicyId() {
		return policyId;
	}

	/**
	 * @param policyId the policyId to set
	 */
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

}
