/*
 * Converts workflow policies and RBA notification policies between their command-side DTOs and
 * internal business objects by copying the shared policy fields one by one. The DTO-to-business
 * direction runs the guid and owner id through UCMGuidUtil.guidToTypedGuid. The business-to-DTO
 * direction passes those values straight across. The four methods are static and the class cannot
 * be instantiated, so callers use it purely as a set of mapping functions.
 */
package com.rsa.ucm.admin.policy;

import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ucm.admin.data.RBANotificationPolicyDTO;
import com.rsa.ucm.admin.data.WorkflowPolicyDTO;
import com.rsa.ucm.internal.admin.data.RBANotificationPolicy;
import com.rsa.ucm.internal.common.UCMGuidUtil;
import com.rsa.ucm.internal.workflow.data.WorkflowPolicy;

public final class PolicyConverter
{
	
	/**
	 * Private so the class serves only as a holder for its static conversion methods.
	 */
	private PolicyConverter()
	{
		
	}
	
	/**
	 * Builds a new DTO and copies eight fields across, including guid and owner id exactly as the
	 * business object holds them, with no type conversion.
	 */
	public static WorkflowPolicyDTO convertBizToCmdObject(WorkflowPolicy workflowPolicy) throws InvalidArgumentException, GUID.UnknownGUIDTypeException
    {
		WorkflowPolicyDTO dto = new WorkflowPolicyDTO();
        dto.setGuid(workflowPolicy.getGuid());
        dto.setName(workflowPolicy.getName());
        dto.setSystemDefault(workflowPolicy.isSystemDefault());
        dto.setRealmDefault(workflowPolicy.isRealmDefault());
        dto.setLastModifiedBy(workflowPolicy.getLastModifiedBy());
        dto.setLastModifiedOn(workflowPolicy.getLastModifiedOn());
        dto.setOwnerId(workflowPolicy.getOwnerId());
        dto.setNotes(workflowPolicy.getNotes());
         return dto;
    }
	
	/**
	 * Builds a new business policy from the DTO. Guid and owner id are converted with
	 * guidToTypedGuid, while the remaining six fields are copied unchanged.
	 */
	public static WorkflowPolicy convertCmdToBizObject(WorkflowPolicyDTO workflowPolicyDTO) throws InvalidArgumentException, GUID.UnknownGUIDTypeException
    {
		WorkflowPolicy policy = new WorkflowPolicy();
        policy.setGuid(UCMGuidUtil.guidToTypedGuid(workflowPolicyDTO.getGuid()));
        policy.setName(workflowPolicyDTO.getName());
        policy.setSystemDefault(workflowPolicyDTO.isSystemDefault());
        policy.setRealmDefault(workflowPolicyDTO.isRealmDefault());
        policy.setLastModifiedBy(workflowPolicyDTO.getLastModifiedBy());
        policy.setLastModifiedOn(workflowPolicyDTO.getLastModifiedOn());
        policy.setOwnerId(UCMGuidUtil.guidToTypedGuid(workflowPolicyDTO.getOwnerId()));
        policy.setNotes(workflowPolicyDTO.getNotes());
         return policy;
    }
	
	/**
	 * Same mapping as the workflow overload, with the notify message copied as well. Overload
	 * resolution on the argument type picks this method for RBA notification DTOs.
	 */
	public static RBANotificationPolicy convertCmdToBizObject(RBANotificationPolicyDTO rbaPolicyDTO)
	{
		RBANotificationPolicy policy = new RBANotificationPolicy();
        policy.setGuid(UCMGuidUtil.guidToTypedGuid(rbaPolicyDTO.getGuid()));
        policy.setName(rbaPolicyDTO.getName());
        policy.setSystemDefault(rbaPolicyDTO.isSystemDefault());
        policy.setRealmDefault(rbaPolicyDTO.isRealmDefault());
        policy.setLastModifiedBy(rbaPolicyDTO.getLastModifiedBy());
        policy.setLastModifiedOn(rbaPolicyDTO.getLastModifiedOn());
        policy.setOwnerId(UCMGuidUtil.guidToTypedGuid(rbaPolicyDTO.getOwnerId()));
        policy.setNotes(rbaPolicyDTO.getNotes());
        policy.setNotifyMsg(rbaPolicyDTO.getNotifyMsg());
         return policy;
	}
	
	/**
	 * Reverse of the RBA conversion above: nine fields, including the notify message, copied as-is
	 * onto a new DTO.
	 */
	public static RBANotificationPolicyDTO convertBizToCmdObject(RBANotificationPolicy policy)
    {
		RBANotificationPolicyDTO dto = new RBANotificationPolicyDTO();
        dto.setGuid(policy.getGuid());
        dto.setName(policy.getName());
        dto.setSystemDefault(policy.isSystemDefault());
        dto.setRealmDefault(policy.isRealmDefault());
        dto.setLastModifiedBy(policy.getLastModifiedBy());
        dto.setLastModifiedOn(policy.getLastModifiedOn());
        dto.setOwnerId(policy.getOwnerId());
        dto.setNotes(policy.getNotes());
        dto.setNotifyMsg(policy.getNotifyMsg());
         return dto;
    }
	
}
