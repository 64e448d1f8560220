/*
 * Looks up one emergency authentication policy by its GUID string and hands it back as a DTO. The
 * caller supplies the GUID through the constructor or setGuid, then calls either execute method.
 * performExecute fetches the administration and converter beans by name, parses the string, looks
 * up the runtime policy and converts it into the result field, which
 * getEmergencyAuthenticationPolicy returns. copyResult pulls that DTO from another instance of
 * this command, and reset clears both input and result so the object can be reused.
 */
package com.rsa.authn;

import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.components.ComponentUtils;

public final class LookupEmergencyAuthenticationPolicyCommand extends
    TargetableCommand {
	static final long serialVersionUID = -8602832762955803681L;

	private String guid = null;
	/**
	 * Result slot. It stays null until performExecute succeeds, or until copyResult or the setter
	 * fills it.
	 */
	private EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO = null;

	public LookupEmergencyAuthenticationPolicyCommand() {
	}

	public LookupEmergencyAuthenticationPolicyCommand(String guid) {
		this.guid = guid;

	}

	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	public void execute() throws CommandException, SystemException,
	    InsufficientPrivilegeException, DataNotFoundException,
	    InvalidArgumentException {
		super.execute();
	}

	public void execute(CommandTarget cmdTarget) throws CommandException,
	    SystemException, InsufficientPrivilegeException, DataNotFoundException,
	    InvalidArgumentException {
		super.execute(cmdTarget);

	}

	protected void performExecute() throws CommandException, SystemException,
	    InsufficientPrivilegeException, DataNotFoundException,
	    InvalidArgumentException {
		EmergencyAuthenticationPolicyAdministration emergencyAuthenticationPolicyAdmin = (EmergencyAuthenticationPolicyAdministration) ComponentUtils
		    .getBean("EmergencyAuthenticationPolicyAdministration");
		PolicyConverter policyConverter = (PolicyConverter) ComponentUtils
		    .getBean("PolicyConverter");

		RuntimeEmergencyAuthenticationPolicy rtPolicy = null;
		// GUID.parse runs inside the try, so an unknown GUID type is reported as
		// InvalidArgumentException with message "Invalid GUID" and key "INVALID_GUID". Each
		// lower-layer exception from the lookup is rewrapped in the command-layer exception of the
		// same name, keeping the original as its cause.
		try {
			rtPolicy = emergencyAuthenticationPolicyAdmin.lookup(GUID.parse(guid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		}
		emergencyAuthenticationPolicyDTO = new EmergencyAuthenticationPolicyDTO();
		emergencyAuthenticationPolicyDTO = policyConverter.toPolicyDTO(rtPolicy);

	}

	/**
	 * Only a null GUID blocks execution. An empty or malformed string passes here and is left for
	 * GUID.parse to judge.
	 */
	protected boolean isReadyToCallExecute() {
		if (guid != null) {
			return true;
		} else
			return false;
	}

	protected void copyResult(TargetableCommand tc) {
		// The cast throws ClassCastException unless tc is this same command class. Only the DTO is
		// taken; this instance keeps its own GUID.
		LookupEmergencyAuthenticationPolicyCommand result = (LookupEmergencyAuthenticationPolicyCommand) tc;
		this.emergencyAuthenticationPolicyDTO = result.emergencyAuthenticationPolicyDTO;
	}

	public void reset() {
		// Clearing the GUID makes isReadyToCallExecute false until a new one is set.
		guid = null;
		emergencyAuthenticationPolicyDTO = null;
	}

	public void setGuid(String emergencyAuthenticationPolicyGuid) {
		this.guid = emergencyAuthenticationPolicyGuid;
	}

	public String getGuid() {
		return guid;
	}

	public EmergencyAuthenticationPolicyDTO getEmergencyAuthenticationPolicy() {
		return (this.emergencyAuthenticationPolicyDTO);
	}

	public void setEmergencyAuthenticationPolicy(
	    EmergencyAuthenticationPolicyDTO dto) {
		this.emergencyAuthenticationPolicyDTO = dto;

	}
}
