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
 * Command to lookup the password policy with the given GUID.
 */
public final class LookupPasswordPolicyCommand extends TargetableCommand {

	/**
	 * UID.
	 */
	@SuppressWarnings("unused")
	static final long serialVersionUID = 7485081769131870081L;

	/**
	 * GUID string of the PasswordPolicy to lookup.
	 */
	private String guid = null;

	/**
	 * PasswordPolicyDTO that has been retrieved with the target identifier.
	 */
	private PasswordPolicyDTO passwordPolicy = null;

	/**
	 * Default Constructor.
	 */
	public LookupPasswordPolicyCommand() {
		super();
	}

	/**
	 * Constructor that takes the GUID of the PasswordPolicy to look up.
	 * 
	 * @param guid - GUID of the PasswordPolicy to look up.
	 */
	public LookupPasswordPolicyCommand(final String guid) {
		super();
		this.guid = guid;
	}

	/**
	 * Get the transaction option for this command.
	 * 
	 * @return byte the transaction option for this command.
	 */
	protected byte getTxOption() {
		return 0;
	}

	/**
	 * Returns the command category.
	 * 
	 * @return byte - the command category.
	 */
	protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * Executes this command.
	 * 
	 * @throws InvalidArgumentException if guid was invalid
	 * @throws SystemException in case of system errors
	 * @throws DataNotFoundException if the password policy to lookup is not found.
	 * @throws InsufficientPrivilegeException if the user doesn't have sufficient privileges to lookup the password policy.
	 * @throws CommandException if the command fails
	 */
	public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
			CommandException, SystemException {
		super.execute();
	}

	/**
	 * Executes this command on a specific CommandTarget.
	 * 
	 * @param ct the command target
	 * @throws InvalidArgumentException if guid was invalid
	 * @throws SystemException in case of system errors
	 * @throws DataNotFoundException if the password policy to lookup is not found.
	 * @throws InsufficientPrivilegeException if the user doesn't have sufficient privileges to lookup the password policy.
	 * @throws CommandException if the command fails
	 */
	public void execute(final CommandTarget ct) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
			CommandException, SystemException {
		super.execute(ct);
	}

	/**
	 * Executes this command.
	 *  
	 * @throws InvalidArgumentException if guid is invalid.
	 * @throws InsufficientPrivilegeException if the user doesn't have sufficient privileges to lookup the password policy.
	 * @throws DataNotFoundException if password policy is not found
	 */
	protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {
		// Get the Bean that can lookup password policy
		final PasswordPolicyAdministration admin = (PasswordPolicyAdministration) ComponentUtils
				.getBean("PasswordPolicyAdministration");

		// Look up the PasswordPolicy
		RuntimePasswordPolicy policy = null;

		try {
			// A bad GUID string fails in GUID.parse inside the try and is turned into
			// InvalidArgumentException with key INVALID_GUID.
			policy = admin.lookup(GUID.parse(this.guid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			// The bean's com.rsa.common exceptions are rethrown as the matching com.rsa.command
			// exceptions declared by execute.
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}

		// Convert to DTO
		this.passwordPolicy = new PasswordPolicyDTO();
		// The DTO created above is overwritten by the converter's result.
		this.passwordPolicy = PolicyConverter.toPolicyDTO(policy);
	}

	/**
	 * Returns a boolean value which indicates whether this command is ready for
	 * execution or not.
	 * 
	 * @return boolean indicating readiness for execution.
	 */
	protected boolean isReadyToCallExecute() {
		// Null is the only value refused; empty or malformed strings reach the parse and fail
		// there.
		if (guid == null) {
			return false;
		}
		return true;
	}

	/**
	 * Copy the result from the given command.
	 * 
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(final TargetableCommand tc) {
		final LookupPasswordPolicyCommand c = (LookupPasswordPolicyCommand) tc;
		// Takes just the retrieved policy from the executed copy; the guid on this instance is
		// kept.
		this.passwordPolicy = c.passwordPolicy;
	}

	/**
	 * Reset the command state.
	 */
	public void reset() {
		// The command is unusable until a new guid is set after this.
		this.guid = null;
		this.passwordPolicy = null;
	}

	/**
	 * Set the GUID of the PasswordPolicy to lookup.
	 * 
	 * @param guid - GUID of the PasswordPolicy to lookup.
	 */
	public void setGuid(final String guid) {
		this.guid = guid;
	}

	/**
	 * Get the GUID of the PasswordPolicy to lookup.
	 * 
	 * @return String - the GUID of the PasswordPolicy to lookup.
	 */
	public String getGuid() {
		return this.guid;
	}

	/**
	 * Returns the PasswordPolicyDTO that was retrieved.
	 * 
	 * @return Returns the PasswordPolicyDTO that was retrieved.
	 */
	public PasswordPolicyDTO getPasswordPolicy() {
		return this.passwordPolicy;
	}

	/**
	 * Sets the PasswordPolicyDTO that was retrieved.
	 * 
	 * @param passwordPolicy - the PasswordPolicyDTO that was retrieved.
	 */
	public void setPasswordPolicy(PasswordPolicyDTO passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}
}
