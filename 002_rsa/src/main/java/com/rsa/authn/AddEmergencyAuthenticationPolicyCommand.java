/*
 * Adds an emergency authentication policy and keeps the typed GUID that the administration
 * component returns. Input arrives through the constructor or setEmergencyAuthenticationPolicy.
 * isReadyToCallExecute requires the DTO to be present with a non-null name and realm GUID.
 * performExecute fetches the EmergencyAuthenticationPolicyAdministration bean, converts the DTO
 * with PolicyConverter, calls add and stores the result's typed GUID in guid, which copyResult
 * copies from another instance. Privilege, duplicate and argument exceptions from the common layer
 * are rethrown as command-layer types.
 */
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
import com.rsa.ims.components.ComponentUtils;

public class AddEmergencyAuthenticationPolicyCommand extends TargetableCommand {
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.Serializable#serialVersionUID
	 */
	static final long serialVersionUID = -6088286218240419937L;

	/**
	 * Input DTO; performExecute passes it to the converter without checking it for null.
	 */
	private EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO = null;
	/**
	 * Output GUID string, null until a successful add and again after reset.
	 */
	private String guid = null;

	/**
	 * Generic constructor
	 */
	public AddEmergencyAuthenticationPolicyCommand() {
	}

	public AddEmergencyAuthenticationPolicyCommand(
			EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO) {
		this.emergencyAuthenticationPolicyDTO = emergencyAuthenticationPolicyDTO;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InsufficientPrivilegeException,
			DuplicateDataException, InvalidArgumentException,
			CommandException, SystemException {
		// Delegates to the base class, re-declaring the checked exceptions callers must handle.
		super.execute();
	}

	public void execute(CommandTarget target)
			throws InsufficientPrivilegeException, DuplicateDataException,
			InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute()
			throws InsufficientPrivilegeException, DuplicateDataException,
			InvalidArgumentException, CommandException {

		EmergencyAuthenticationPolicyAdministration emergencyAuthenticationPolicyAdmin = (EmergencyAuthenticationPolicyAdministration) ComponentUtils
				.getBean("EmergencyAuthenticationPolicyAdministration");
		try {
			// The typed GUID of the object returned by add becomes this command's result.
			guid = emergencyAuthenticationPolicyAdmin
					.add(PolicyConverter.toRuntimePolicy(emergencyAuthenticationPolicyDTO)).getTypedGuid();
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			// Each common-layer exception is wrapped in the command-layer type of the same name;
			// any other exception from add is not caught here.
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	protected void copyResult(TargetableCommand result) {
		// Copies only the output GUID; the cast throws ClassCastException for any other command
		// type.
		this.guid = ((AddEmergencyAuthenticationPolicyCommand) result).guid;
	}

	public void reset() {
		// Clears input and output so the instance can be reused.
		this.emergencyAuthenticationPolicyDTO = null;
		this.guid = null;
	}

	protected boolean isReadyToCallExecute() {
		// The DTO, its name and its realm GUID must all be non-null; any one missing returns
		// false.
		if (this.emergencyAuthenticationPolicyDTO == null) {
			return false;
		}

		if (this.emergencyAuthenticationPolicyDTO.getName() == null) {
			return false;
		}

		if (this.emergencyAuthenticationPolicyDTO.getRealmGuid() == null) {
			return false;
		}

		return true;
	}

	public EmergencyAuthenticationPolicyDTO getEmergencyAuthenticationPolicy() {
		return emergencyAuthenticationPolicyDTO;
	}

	public void setEmergencyAuthenticationPolicy(
			EmergencyAuthenticationPolicyDTO emergencyAuthPol) {
		this.emergencyAuthenticationPolicyDTO = emergencyAuthPol;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
