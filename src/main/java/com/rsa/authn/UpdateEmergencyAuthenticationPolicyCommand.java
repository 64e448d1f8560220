/*
 * Updates one existing emergency authentication policy through the command framework. The caller
 * supplies an EmergencyAuthenticationPolicyDTO by constructor or setter. isReadyToCallExecute
 * requires that DTO and its guid, name and realm guid to be non-null. performExecute converts it
 * to a runtime policy and passes that to the administration bean's update. The command reports no
 * return result, so the DTO is its only state, and reset clears it.
 */
package com.rsa.authn;

import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command used to update an existing emergency authentication policy.
 * 
 */
public class UpdateEmergencyAuthenticationPolicyCommand extends TargetableCommand {

    static final long serialVersionUID = 254950071876905727L;
    /**
     * The sole argument and sole state of the command; null until set, and only read by
     * performExecute.
     */
    private EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO = null;


	public UpdateEmergencyAuthenticationPolicyCommand() {
	}

	/**
	 * @param dto
	 */
	public UpdateEmergencyAuthenticationPolicyCommand(EmergencyAuthenticationPolicyDTO dto) {
		this.emergencyAuthenticationPolicyDTO = dto;
	}

	
	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
								 ConcurrentUpdateException, DuplicateDataException,
								 DataNotFoundException, CommandException, SystemException {
		
		super.execute();
	}
	

	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException,
						 ConcurrentUpdateException, DuplicateDataException,
						 DataNotFoundException, CommandException, SystemException {
	    super.execute(cmdTarget);
	}
	
	/**
	 * @see com.rsa.command.Command#performExecute()
	 */
	@Override
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
						 ConcurrentUpdateException, DuplicateDataException,
						 DataNotFoundException, CommandException, SystemException {
		
		// Retrieve references to the policy admin bean and the policy converter bean
		EmergencyAuthenticationPolicyAdministration eaPolicyAdmin = 
			(EmergencyAuthenticationPolicyAdministration) ComponentUtils.getBean("EmergencyAuthenticationPolicyAdministration");
		
		PolicyConverter policyConverter = 
			(PolicyConverter) ComponentUtils.getBean("PolicyConverter");
		
		// Call the bean to update this policy
		
		RuntimeEmergencyAuthenticationPolicy rtPolicy = null;
		
		try{
			// The conversion sits inside the try, so a conversion failure means update is never
			// called.
			rtPolicy = policyConverter.toRuntimePolicy(this.emergencyAuthenticationPolicyDTO);
			
			// Only the runtime policy is passed; no separate GUID or position argument goes to the
			// bean.
			eaPolicyAdmin.update(rtPolicy);
		} catch (com.rsa.common.InsufficientPrivilegeException e1) {
			// Each catch turns a com.rsa.common exception into the command-layer exception of the
			// same name, wrapping the original as cause.
			throw new InsufficientPrivilegeException(e1);
		} catch (com.rsa.common.InvalidArgumentException e1) {
			throw new InvalidArgumentException(e1);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		} 
		catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.DuplicateDataException e1) {
			throw new DuplicateDataException(e1);
		}
	}
	

	/**
	 * @see com.rsa.command.Command#isReadyToCallExecute()
	 */
	@Override
    protected boolean isReadyToCallExecute() {
		// The null-DTO check has to come first, because the three checks below call getters on it.
		// Example: a DTO with guid and name set but a null realm guid passes two checks and
		// returns false at the realm check.
		if(this.emergencyAuthenticationPolicyDTO == null)
			return false;
		if(this.emergencyAuthenticationPolicyDTO.getGuid() == null)
			return false;
		if(this.emergencyAuthenticationPolicyDTO.getName() == null)
			return false;
		if(this.emergencyAuthenticationPolicyDTO.getRealmGuid() == null)
			return false;
		
		return true;
	}
	
	/**
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
    protected boolean hasReturnResult() {
		// No result field exists in this command, so it reports false.
		return false;
	}
	
	/**
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	@Override
	public void reset() {
		// Clearing the one field returns the command to the same state the no-argument constructor
		// gives.
		this.emergencyAuthenticationPolicyDTO = null;
	}
	
	/**
	 * Sets the EmergencyAuthenticationPolicyDTO.
	 * 
	 * @param dto - The EmergencyAuthenticationPolicyDTO to set
	 */
	public void setEmergencyAuthenticationPolicy(EmergencyAuthenticationPolicyDTO dto) {
		this.emergencyAuthenticationPolicyDTO = dto;
	}

	/**
	 * Gets the EmergencyAuthenticationPolicyDTO property.
	 * 
	 * @return Returns a EmergencyAuthenticationPolicyDTO
	 */
	public EmergencyAuthenticationPolicyDTO getEmergencyAuthenticationPolicy() {
		return this.emergencyAuthenticationPolicyDTO;
	}
}
