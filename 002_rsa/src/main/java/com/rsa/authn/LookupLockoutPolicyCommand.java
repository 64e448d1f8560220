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

/**
 * Command to lookup a lockout policy given a policy guid.
 */
public final class LookupLockoutPolicyCommand extends TargetableCommand {
	/**
	 * UID.
	 */
	@SuppressWarnings("unused")
	static final long serialVersionUID = -8602832762955803681L;

	/**
	 * GUID string of the lockout policy to lookup.
	 */
	private String guid = null;

	/**
	 * LockoutPolicyDTO that has been retrieved with the target identifier.
	 */
	private LockoutPolicyDTO lockoutPolicy = null;

	/**
	 * Default Constructor.
	 */
	public LookupLockoutPolicyCommand() {
		super();
	}

	/**
	 * Constructor that takes the GUID of the lockout policy to lookup.
	 *
	 * @param guid
	 *            the GUID of the lockout policy to lookup.
	 */
	public LookupLockoutPolicyCommand(final String guid) {
		super();
		this.guid = guid;
	}

	/**
	 * Returns the transaction option for this command.
	 *
	 * @return byte the transaction option for this command.
	 */
	@Override
    protected byte getTxOption() {
		return 0;
	}

	/**
	 * The category for this command.
	 *
	 * @return byte - the command category.
	 */
	@Override
    protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * Executes this command.
	 *
	 * @throws InvalidArgumentException
	 *             if guid was invalid
	 * @throws CommandException
	 *             if the command fails
	 * @throws SystemException
	 *             in case of system errors
	 * @throws InsufficientPrivilegeException
	 *             if the user doesn't have sufficient privileges to lookup the lockout policy.
	 * @throws DataNotFoundException
	 *             if the lockout policy to lookup is not found.
	 */
	@Override
    public void execute() throws CommandException, SystemException, InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException {
		super.execute();
	}

	/**
	 * Executes this command on a specific CommandTarget.
	 *
	 * @param commandTarget
	 *            the command target
	 * @throws InvalidArgumentException
	 *             if guid was invalid
	 * @throws CommandException
	 *             if the command fails
	 * @throws SystemException
	 *             in case of system errors
	 * @throws InsufficientPrivilegeException
	 *             if the user doesn't have sufficient privileges to lookup the lockout policy.
	 * @throws DataNotFoundException
	 *             if the lockout policy to lookup is not found.
	 */
	@Override
    public void execute(final CommandTarget commandTarget) throws CommandException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		super.execute(commandTarget);
	}

	/**
	 * Executes this command.
	 */
	@Override
    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException {
		// Get the Bean that can lookup the lockout policy.
		final LockoutPolicyAdministration admin = (LockoutPolicyAdministration) ComponentUtils.getBean(
				"LockoutPolicyAdministration");

		// Look up the lockout policy.
		RuntimeLockoutPolicy lockout = null;

		try {
			// A malformed or unknown-type GUID string is caught from the parse and reported as
			// InvalidArgumentException with the INVALID_GUID key, carrying no cause.
			lockout = admin.lookup(GUID.parse(this.guid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			// Service-layer exceptions from the bean are rewrapped one-to-one into the command
			// exception types declared by execute.
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}

		// Transform to a LockoutPolicyDTO.
		this.lockoutPolicy = new LockoutPolicyDTO();
		// The freshly created DTO above is discarded; the converter's result is what the caller
		// gets.
		this.lockoutPolicy = PolicyConverter.toPolicyDTO(lockout);
	}

	/**
	 * Returns a boolean value which indicates whether this command is ready for execution or not.
	 */
	@Override
    protected boolean isReadyToCallExecute() {
		// A null guid blocks execution; an empty string is let through and fails at parse time.
		return guid != null;
	}

	/**
	 * Copies the result from the given command.
	 *
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
    protected void copyResult(final TargetableCommand targetableCommand) {
		final LookupLockoutPolicyCommand command = (LookupLockoutPolicyCommand) targetableCommand;
		// Copies only the retrieved policy from the executed command; this instance's guid is left
		// unchanged.
		this.lockoutPolicy = command.lockoutPolicy;
	}

	/**
	 * Resets the command state.
	 */
    public void reset() {
		// After reset the command is not ready to run until a guid is set again.
		guid = null;
		lockoutPolicy = null;
	}

	/**
	 * Sets the GUID of the lockout policy.
	 *
	 * @param guid
	 *            - the GUID of the lockout policy.
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Gets the GUID of the lockout policy.
	 *
	 * @return String - the GUID of the lockout policy.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Returns the LockoutPolicy that was retrieved.
	 *
	 * @return Returns the LockoutPolicyDTO that was retrieved.
	 */
	public LockoutPolicyDTO getLockoutPolicy() {
		return lockoutPolicy;
	}

	/**
	 * Sets the LockoutPolicyDTO that was retrieved.
	 *
	 * @param lockoutPolicy
	 *            - the LockoutPolicyDTO that was retrieved.
	 */
	public void setLockoutPolicy(LockoutPolicyDTO lockoutPolicy) {
		this.lockoutPolicy = lockoutPolicy;
	}
}
