/*
 * Adds a password policy and records the typed GUID of the new policy. The PasswordPolicyDTO comes
 * from the constructor or setPasswordPolicy. isReadyToCallExecute requires only that the DTO and
 * its realm GUID are non-null, so unlike the lockout and emergency commands no name is required.
 * performExecute fetches the PasswordPolicyAdministration bean, converts the DTO with
 * PolicyConverter, calls add and keeps the returned typed GUID, which copyResult transfers from
 * another instance.
 */
package com.rsa.authn;

import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

public final class AddPasswordPolicyCommand extends TargetableCommand {
	/*
	 * (non-Javadoc)
	 * @see java.io.Serializable#serialVersionUID
	 */
	static final long serialVersionUID = -594791599153028552L;

	/**
	 * Input DTO; performExecute reads it without checking for null.
	 */
	private PasswordPolicyDTO passwordPolicy = null;
	/**
	 * Output GUID, null before a successful add and after reset.
	 */
	private String guid = null;

	/**
	 * Generic constructor
	 */
	public AddPasswordPolicyCommand() {}

	public AddPasswordPolicyCommand(PasswordPolicyDTO passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}	

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, CommandException, SystemException {
		// Delegates to the base class, re-declaring the checked exceptions callers must handle.
		super.execute();
	}

	public void execute(CommandTarget target) throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, CommandException, SystemException {
		super.execute(target);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException {
		PasswordPolicyAdministration passwordPolicyAdmin = (PasswordPolicyAdministration)ComponentUtils.getBean("PasswordPolicyAdministration");

		try {
			// Conversion runs before add, so a conversion failure leaves guid unchanged.
			guid = passwordPolicyAdmin.add(PolicyConverter.toRuntimePolicy(this.passwordPolicy)).getTypedGuid();
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			// Each catch wraps the common-layer exception in the command-layer type of the same
			// name.
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
	}

	public void reset() {
		this.passwordPolicy = null;
		this.guid = null;
	}

	protected void copyResult(TargetableCommand result) {
		// Copies only the GUID; the cast throws ClassCastException if result is another command
		// type.
		this.guid = ((AddPasswordPolicyCommand)result).guid;
	}

	protected boolean isReadyToCallExecute() {
		// Only the DTO and its realm GUID are required here.
		if(passwordPolicy  == null) {
			return false;
		}

		if(this.passwordPolicy.getRealmGuid() == null) {
			return false;
		}

		return true;
	}

	public PasswordPolicyDTO getPasswordPolicy() {
		return passwordPolicy;
	}

	public void setPasswordPolicy(PasswordPolicyDTO passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
