/*
 * Updates an emergency authentication policy. performExecute looks up the
 * EmergencyAuthenticationPolicyAdministration bean, converts the stored DTO with
 * PolicyConverter.toRuntimePolicy and passes it to update. The DTO is the only state: set through
 * the constructor or setter, cleared by reset, and required by isReadyToCallExecute to carry a
 * GUID, a name and a realm GUID. Administration-layer exceptions are rethrown as their
 * command-package counterparts, and no result is returned.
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
import com.rsa.ims.components.ComponentUtils;

/**
 * Used to Update Emergency Authentication policy.
 * <ul>
 * <li>The policy GUID, name and realm GUID are required</li>
 * </ul>
 * 
 */
public class UpdateEmergencyAuthenticationPolicyCommand extends TargetableCommand {

	/**
	 * Serialization version for this command; changing it breaks deserialization of instances
	 * written with the old value.
	 */
	static final long serialVersionUID = 254950071876905727L;

	/**
	 * The policy to update; null until the constructor or setter provides one, and again after
	 * reset.
	 */
	private EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO = null;

	/**
	 * Constructor for UpdateEmergencyAuthenticationPolicyCommand.
	 */
	public UpdateEmergencyAuthenticationPolicyCommand() {
	}

	/**
	 * Constructor with parameters.
	 * 
	 * @param emergencyAuthenticationPolicyDTO
	 */
	public UpdateEmergencyAuthenticationPolicyCommand(
	        EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO) {
		this.emergencyAuthenticationPolicyDTO = emergencyAuthenticationPolicyDTO;
	}

	public void execute() throws InvalidArgumentException, 
			InsufficientPrivilegeException, ConcurrentUpdateException, DuplicateDataException,
	        DataNotFoundException, CommandException, SystemException {
		// Delegates to the superclass; the override only narrows the declared exceptions to the
		// specific command types.
		super.execute();
	};

	public void execute(CommandTarget target) throws InvalidArgumentException, 
			InsufficientPrivilegeException, ConcurrentUpdateException, DuplicateDataException,
	        DataNotFoundException, CommandException, SystemException {
		// Same delegation with the given target passed through.
		super.execute(target);
	}

	@Override
	protected void performExecute() throws InvalidArgumentException, 
			InsufficientPrivilegeException, ConcurrentUpdateException, DuplicateDataException,
	        DataNotFoundException, CommandException, SystemException {
		// The bean is fetched on every run and not kept in a field, so the serializable command
		// holds no reference to the service.
		EmergencyAuthenticationPolicyAdministration api = 
			(EmergencyAuthenticationPolicyAdministration) ComponentUtils
            .getBean("EmergencyAuthenticationPolicyAdministration");
    	try {
            api.update(
            	PolicyConverter.toRuntimePolicy(emergencyAuthenticationPolicyDTO));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each administration-layer exception is wrapped in the command exception of the same
            // simple name, with the original passed to its constructor.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new com.rsa.command.exception.ConcurrentUpdateException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }  catch (com.rsa.common.DuplicateDataException e) {
        	throw new com.rsa.command.exception.DuplicateDataException(e);
        }
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Returns false on the first missing piece: a null DTO, then a null GUID, name or realm
		// GUID; only null is tested, so empty strings pass.
		if (this.emergencyAuthenticationPolicyDTO == null) {
			return false;
		} else {
			if (this.emergencyAuthenticationPolicyDTO.getGuid() == null) {
				return false;
			}
			if (this.emergencyAuthenticationPolicyDTO.getName() == null) {
				return false;
			}
			if (this.emergencyAuthenticationPolicyDTO.getRealmGuid() == null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * performExecute stores nothing, so there is no result for a caller to read.
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	public void reset() {
		// Clearing the DTO makes isReadyToCallExecute return false until a new policy is set.
		this.emergencyAuthenticationPolicyDTO = null;

	}

	public void setEmergencyAuthenticationPolicy(
	        EmergencyAuthenticationPolicyDTO policy) {
		// Stores the reference as given; later caller changes to the DTO are what gets converted
		// at execution.
		this.emergencyAuthenticationPolicyDTO = policy;
	}

	public EmergencyAuthenticationPolicyDTO getEmergencyAuthenticationPolicy() {
		return this.emergencyAuthenticationPolicyDTO;
	}

}
