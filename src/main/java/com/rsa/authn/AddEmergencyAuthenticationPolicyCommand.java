package com.rsa.authn;

import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Adds an emergency authentication policy; the DTO, its name and its realm GUID must all be set
 * before executing.
 */
public class AddEmergencyAuthenticationPolicyCommand extends TargetableCommand{

	static final long serialVersionUID = -6088286218240419937L;

	private EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO = null;
	private String guid = null;
	
	/**
	 * Constructor of this command.
	 */
	public AddEmergencyAuthenticationPolicyCommand() {
		
	}
	
	/**
	 * Constructor of this command.
	 * @param emergencyAuth The emergency Authentication policy to add. 
	 */
	public AddEmergencyAuthenticationPolicyCommand(final EmergencyAuthenticationPolicyDTO emergencyAuth){
		emergencyAuthenticationPolicyDTO = emergencyAuth;
	}

	/**
	 * This method executes the command.
	 * The following fields must not be null: EmergencyAuthenticationPolicyDTO name, RealmGuid. 
	 * 
	 * @throws CommandException if an unexpected error occurs
	 * @throws InsufficientPrivilegeException if the caller lacks the necessary privilege to perform the operation            
	 * @throws DuplicateDataException if the specified EmergencyAuthenticationPolicyDTO name already exists in the realm
	 * @throws InvalidArgumentException if one of the inputs contain invalid data
	 */
	public void execute() 
	throws InsufficientPrivilegeException, DuplicateDataException, 
	InvalidArgumentException, CommandException, SystemException{
		super.execute();
	}

	/**
	 * This method executes the command.
	 * The following fields must not be null: EmergencyAuthenticationPolicyDTO name, RealmGuid. 
	 * 
	 * @throws CommandException if an unexpected error occurs
	 * @throws InsufficientPrivilegeException if the caller lacks the necessary privilege to perform the operation            
	 * @throws DuplicateDataException if the specified EmergencyAuthenticationPolicyDTO name already exists in the realm
	 * @throws InvalidArgumentException if one of the inputs contain invalid data
	 */
	public void execute(final CommandTarget cmdTarget) 
	throws InsufficientPrivilegeException, DuplicateDataException, 
	InvalidArgumentException, CommandException, SystemException{
		super.execute(cmdTarget);
	}


	/**
	 * Determine if we've got enough data to call execute().
	 * The emergency authentication policy, its name and its realm GUID
	 * must all be set.
	 * 
	 * @return true if all required fields are not null.
	 */
	protected boolean isReadyToCallExecute() {
		if(emergencyAuthenticationPolicyDTO == null){
			return false;
		}
		if(emergencyAuthenticationPolicyDTO.getName() == null){
			return false;
		}
		if(emergencyAuthenticationPolicyDTO.getRealmGuid() == null){
			return false;
		}
		return true;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InsufficientPrivilegeException, 
	DuplicateDataException, InvalidArgumentException, CommandException {
		
		EmergencyAuthenticationPolicyAdministration emergencyAuthenticationPolicyAdmin =
			(EmergencyAuthenticationPolicyAdministration)
			ComponentUtils.getBean("EmergencyAuthenticationPolicyAdministration");
		
		PolicyConverter policyConverter = 
			(PolicyConverter)ComponentUtils.getBean("PolicyConverter");
		
		RuntimeEmergencyAuthenticationPolicy rtPolicy = null;
		try{
			// The DTO is converted first, so invalid data is rejected before the add is attempted.
			rtPolicy = policyConverter.toRuntimePolicy(emergencyAuthenticationPolicyDTO);
			guid = emergencyAuthenticationPolicyAdmin.add(rtPolicy).getTypedGuid();
		}
		catch(com.rsa.common.InsufficientPrivilegeException e1){
			throw new InsufficientPrivilegeException(e1);
		}
		catch(com.rsa.common.DuplicateDataException e1){
			throw new DuplicateDataException(e1);
		}
		catch(com.rsa.common.InvalidArgumentException e1){
			throw new InvalidArgumentException(e1);
		}
	}

	/**
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(final TargetableCommand tc) {
		// Copies only the generated guid; the input DTO is left unchanged.
		AddEmergencyAuthenticationPolicyCommand result = (AddEmergencyAuthenticationPolicyCommand) tc;
		this.guid = result.guid; 
	}

	/**
	 * Reset this command.
	 */
	public void reset() {
		// Clears both the input and the output, so the policy must be set again before the command
		// can be reused.
		emergencyAuthenticationPolicyDTO = null;
		guid = null;
	}

	/**
	 * Returns the <code>EmergencyAuthenticationPolicyDTO</code> object representing 
	 * the Emergency Authentication policy object that will be added by this command.
	 * 
	 * @return The Emergency Authentication policy object to be added.
	 */
	public EmergencyAuthenticationPolicyDTO getEmergencyAuthenticationPolicy() {
		return emergencyAuthenticationPolicyDTO;
	}

	/**
	 * This sets the <code>EmergencyAuthenticationPolicyDTO</code> object
	 * to be added to the system by this command.
	 * Note that this is a required parameter, and this field has to be set before calling execute.
	 *
	 * @param emergencyAuthenticationPolicyDTO The <code>EmergencyAuthenticationPolicyDTO</code> object 
	 * which represents the Emergency Authentication Policy to be added.
	 */
	public void setEmergencyAuthenticationPolicy(final EmergencyAuthenticationPolicyDTO
			emergencyAuthenticationPolicyDTO){
		this.emergencyAuthenticationPolicyDTO = emergencyAuthenticationPolicyDTO;
	}

	/**
	 * Returns the GUID of the Emergency Authentication policy that this command added. 
	 * The GUID is set on this command object only if the execute() was called, 
	 * and that the execute passes.
	 * 
	 * @return The GUID of the added Emergency Authentication policy.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * This sets the internal instance of GUID to a particular value.
	 * 
	 * @param guid GUID of the command object.
	 */
	public void setGuid(final String guid) {
		this.guid = guid;
	}

}
