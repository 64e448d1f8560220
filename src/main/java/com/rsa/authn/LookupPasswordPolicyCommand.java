/*
 * Looks up a password policy directly by its own GUID and returns it as a PasswordPolicyDTO. The
 * GUID comes from the constructor or setGuid. Calling execute leads to performExecute, which gets
 * the PasswordPolicyAdministration and PolicyConverter beans, parses the GUID, calls lookup and
 * stores the converted DTO. getPasswordPolicy reads that DTO, copyResult copies it from another
 * instance, and reset empties both fields.
 */
package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * Command to lookup the password policy with the specified guid
 */
public final class LookupPasswordPolicyCommand extends TargetableCommand {
	static final long serialVersionUID = 7485081769131870081L;

	/**
	 * GUID of the policy itself. Null means the command is not ready to execute.
	 */
	private String guid = null;

	/**
	 * Result of the last successful lookup, copy or set. It is null otherwise.
	 */
	private PasswordPolicyDTO passwordPolicy = null;

	public LookupPasswordPolicyCommand() {
	}

	public LookupPasswordPolicyCommand(String guid) {
		this.guid = guid;
	}

	protected byte getTxOption() {
		return 0;
	}

	protected byte getCmdCategory() {
		return 66;
	}

	public void execute() throws InvalidArgumentException,
	                DataNotFoundException, InsufficientPrivilegeException,
	                CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget cmdTarget)
	                throws InvalidArgumentException, DataNotFoundException,
	                InsufficientPrivilegeException, CommandException,
	                SystemException {
		super.execute(cmdTarget);
	}

	protected void performExecute() throws InvalidArgumentException,
	                DataNotFoundException, InsufficientPrivilegeException {
		PasswordPolicyAdministration passwordPolicyAdmin = (PasswordPolicyAdministration) ComponentUtils
		                .getBean("PasswordPolicyAdministration");
		PolicyConverter policyConverter = (PolicyConverter) ComponentUtils
		                .getBean("PolicyConverter");

		RuntimePasswordPolicy rtPolicy = null;
		try {
			// Parsing inside the try turns an unknown GUID type into
			// InvalidArgumentException("Invalid GUID", "INVALID_GUID"). The other catches convert
			// each lower-layer exception from lookup into the command-layer exception of the same
			// name.
			rtPolicy = passwordPolicyAdmin.lookup(GUID.parse(guid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(
			                e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			// A lower-layer InvalidArgumentException from lookup is wrapped here, separately from
			// the GUID parse case above.
			throw new InvalidArgumentException(e);
		}
		passwordPolicy = new PasswordPolicyDTO();
		passwordPolicy = policyConverter.toPolicyDTO(rtPolicy);
	}

	/**
	 * Checks only for null. Empty or malformed strings are accepted here and then fail in
	 * GUID.parse or lookup.
	 */
	protected boolean isReadyToCallExecute() {
		if (guid == null) {
			return false;
		}
		return true;
	}

	protected void copyResult(TargetableCommand tc) {
		// The cast throws ClassCastException unless tc is a LookupPasswordPolicyCommand. Only the
		// result DTO is copied.
		LookupPasswordPolicyCommand result = (LookupPasswordPolicyCommand) tc;
		passwordPolicy = result.passwordPolicy;
	}

	/**
	 * After reset the command holds no GUID and no result, and is not ready until setGuid is
	 * called.
	 */
	public void reset() {
		this.guid = null;
		this.passwordPolicy = null;
	}

	public void setGuid(String pwdPolicyGuid) {
		this.guid = pwdPolicyGuid;
	}

	public String getGuid() {
		return this.guid;
	}

	public PasswordPolicyDTO getPasswordPolicy() {
		return this.passwordPolicy;
	}

	public void setPasswordPolicy(PasswordPolicyDTO dto) {

		this.passwordPolicy = dto;
	}
}
