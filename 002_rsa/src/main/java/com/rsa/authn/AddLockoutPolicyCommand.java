/*
 * Adds a lockout policy and records the typed GUID of the created policy. A LockoutPolicyDTO is
 * supplied through the constructor or setLockoutPolicy. isReadyToCallExecute requires that DTO
 * with a non-null name and realm GUID. performExecute looks up the LockoutPolicyAdministration
 * bean, converts the DTO through PolicyConverter, calls add and keeps the returned typed GUID in
 * guid, which copyResult copies from another instance. Common-layer privilege, duplicate and
 * argument exceptions become their command-layer equivalents.
 */
package com.rsa.authn;

import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

public final class AddLockoutPolicyCommand extends TargetableCommand {
	/*
	 * (non-Javadoc)
	 * @see java.io.Serializable#serialVersionUID
	 */
	static final long serialVersionUID = 1121923508900493388L;

	/**
	 * Input DTO, used by performExecute without its own null check.
	 */
	private LockoutPolicyDTO lockoutPolicy = null;
	/**
	 * Output GUID, null until a successful add and after reset.
	 */
	private String guid = null;

	/**
	 * Generic constructor
	 */
	public AddLockoutPolicyCommand() {}

	public AddLockoutPolicyCommand(LockoutPolicyDTO pp) {
		this.lockoutPolicy = pp;
	}	

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, CommandException, SystemException {
		// Delegates to the base class while re-declaring the checked exceptions of this command.
		super.execute();
	}

	public void execute(CommandTarget target) throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InsufficientPrivilegeException, DuplicateDataException, InvalidArgumentException, CommandException {
		LockoutPolicyAdministration pa = (LockoutPolicyAdministration)ComponentUtils.getBean("LockoutPolicyAdministration");

		try {
			// Conversion happens before add, so anything PolicyConverter throws escapes without
			// translation.
			guid = pa.add(PolicyConverter.toRuntimePolicy(lockoutPolicy)).getTypedGuid();
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			// Wraps the common-layer exception in the command-layer type of the same name.
			throw new InsufficientPrivilegeException(ipe);
		} catch (com.rsa.common.DuplicateDataException dde) {
			throw new DuplicateDataException(dde);
		} catch (com.rsa.common.InvalidArgumentException iae) {
			throw new InvalidArgumentException(iae);
		}
	}

	protected void copyResult(TargetableCommand result) {
		// Only the GUID is copied; a result of another class makes the cast throw
		// ClassCastException.
		this.guid = ((AddLockoutPolicyCommand)result).guid;
	}

	public void reset() {
		this.lockoutPolicy = null;
		this.guid = null;
	}

	protected boolean isReadyToCallExecute() {
		// Null DTO, name or realm GUID each make the command not ready.
		if(lockoutPolicy  == null) {
			return false;
		}

		if(this.lockoutPolicy.getName() == null) {
			return false;
		}

		if(this.lockoutPolicy.getRealmGuid() == null) {
			return false;
		}

		return true;
	}

	public LockoutPolicyDTO getLockoutPolicy() {
		return lockoutPolicy;
	}

	public void setLockoutPolicy(LockoutPolicyDTO lockoutPolicy) {
		this.lockoutPolicy = lockoutPolicy;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
