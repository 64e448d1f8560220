/*
 * Fetches a lockout policy by its GUID and exposes it as a LockoutPolicyDTO. A GUID set by
 * constructor or setGuid is the only input. An execute call leads to performExecute, which
 * resolves the LockoutPolicyAdministration and PolicyConverter beans, parses the GUID, looks up
 * the runtime policy and stores its converted form for getLockoutPolicy. copyResult and reset move
 * or clear that stored result.
 */
package com.rsa.authn;

import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.components.ComponentUtils;

public final class LookupLockoutPolicyCommand extends TargetableCommand {
	static final long serialVersionUID = -8602832762955803681L;

	private String guid = null;
	/**
	 * Holds the converted result. It is null before a successful run and after reset.
	 */
	private LockoutPolicyDTO lockoutPolicy = null;

	public LookupLockoutPolicyCommand() {
	}

	public LookupLockoutPolicyCommand(String guid) {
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
		// Beans are resolved by name on every run. If the registered bean has another type, the
		// cast throws ClassCastException.
		LockoutPolicyAdministration lockoutPolicyAdmin = (LockoutPolicyAdministration) ComponentUtils
		    .getBean("LockoutPolicyAdministration");
		PolicyConverter policyConverter = (PolicyConverter) ComponentUtils
		    .getBean("PolicyConverter");

		RuntimeLockoutPolicy rtPolicy = null;
		try {
			// A GUID of unknown type becomes InvalidArgumentException with key "INVALID_GUID".
			// Not-found, privilege and argument failures from the lookup are rewrapped as the
			// matching command exceptions.
			rtPolicy = lockoutPolicyAdmin.lookup(GUID.parse(guid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(
			    e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		}
		lockoutPolicy = new LockoutPolicyDTO();
		lockoutPolicy = policyConverter.toPolicyDTO(rtPolicy);
	}

	/**
	 * Returns true for any non-null GUID, including an empty string.
	 */
	protected boolean isReadyToCallExecute() {
		if (guid != null) {
			return true;
		} else
			return false;
	}

	protected void copyResult(TargetableCommand tc) {
		// Requires tc to be a LookupLockoutPolicyCommand. Only the result DTO is copied across.
		LookupLockoutPolicyCommand result = (LookupLockoutPolicyCommand) tc;
		this.lockoutPolicy = result.lockoutPolicy;
	}

	/**
	 * Also drops the GUID, so the command must be given a new one before it is ready again.
	 */
	public void reset() {
		guid = null;
		lockoutPolicy = null;
	}

	public void setGuid(String lockoutPolicyGuid) {
		this.guid = lockoutPolicyGuid;
	}

	public String getGuid() {
		return guid;
	}

	public LockoutPolicyDTO getLockoutPolicy() {
		return (this.lockoutPolicy);
	}

	public void setLockoutPolicy(LockoutPolicyDTO dto) {
		this.lockoutPolicy = dto;

	}
}
