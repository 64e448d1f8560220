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
 * Command to lookup the password policy which is associated with a Security
 * Domain given the Guid of the SecurityDomain as a string.
 * 
 * @see com.rsa.authn.data.PasswordPolicyDTO
 */
public final class LookupPasswordPolicyBySecurityDomainCommand extends
		TargetableCommand {

	/**
	 * UID.
	 */
	@SuppressWarnings("unused")
	static final long serialVersionUID = 5011533247398818469L;

	/**
	 * GUID string of the SecurityDomain to lookup.
	 */
	private String securityDomainGuid = null;

	/**
	 * PasswordPolicyDTO that has been retrieved with the target identifier.
	 */
	private PasswordPolicyDTO passwordPolicy = null;

	/**
	 * Constructor.
	 */
	public LookupPasswordPolicyBySecurityDomainCommand() {
		super();
	}

	/**
	 * Constructor that takes the GUID of the SecurityDomain to lookup.
	 * 
	 * @param securityDomainGuid
	 *            GUID of the SecurityDomain to lookup.
	 */
	public LookupPasswordPolicyBySecurityDomainCommand(
			final String securityDomainGuid) {
		super();
		this.securityDomainGuid = securityDomainGuid;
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
	 * @throws InvalidArgumentException
	 *             if guid was invalid
	 * @throws DataNotFoundException
	 *             if the password policy is not found
	 * @throws CommandException
	 *             if the command fails
	 * @throws SystemException
	 *             in case of system errors
	 */
	public void execute() throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException,
			CommandException, SystemException {
		super.execute();
	}

	/**
	 * Executes this command on a specific CommandTarget.
	 * 
	 * @param ct
	 *            the command target
	 * @throws InvalidArgumentException
	 *             if guid was invalid
	 * @throws DataNotFoundException
	 *             if the password policy is not found
	 * @throws CommandException
	 *             if the command fails
	 * @throws SystemException
	 *             in case of system errors
	 */
	public void execute(final CommandTarget ct)
			throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(ct);
	}

	/**
	 * Executes this command.
	 * 
	 * @throws InvalidArgumentException
	 *             if guid was invalid
	 */
	protected void performExecute() throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException {
		// Get the Bean that can lookup password policies
		final PasswordPolicyAdministration admin = (PasswordPolicyAdministration) ComponentUtils
				.getBean("PasswordPolicyAdministration");

		// Look up the password policy of the SecurityDomain
		RuntimePasswordPolicy policy = null;

		try {
			// The lookup is keyed by the security domain's GUID, not a policy GUID, so the
			// returned policy is whichever one that domain is linked to.
			policy = admin.lookupBySecurityDomain(GUID
					.parse(securityDomainGuid));
		} catch (GUID.UnknownGUIDTypeException e) {
			// Parse failures of the domain GUID become InvalidArgumentException with the
			// INVALID_GUID key and no chained cause.
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			// Each service-layer exception is mapped to the command-layer type of the same name so
			// callers handle one exception family.
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}

		// Transform to a PasswordPolicyDTO
		passwordPolicy = new PasswordPolicyDTO();
		// Replaces the empty DTO made on the line before with the converted policy.
		passwordPolicy = PolicyConverter.toPolicyDTO(policy);
	}

	/**
	 * Returns a boolean value which indicates whether this command is ready for
	 * execution or not.
	 * 
	 * @return boolean indicating readiness for execution.
	 */
	protected boolean isReadyToCallExecute() {
		// Only a null domain GUID blocks execution; an empty string is rejected later by
		// GUID.parse.
		if (securityDomainGuid == null) {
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
		final LookupPasswordPolicyBySecurityDomainCommand c = (LookupPasswordPolicyBySecurityDomainCommand) tc;
		// Only the policy result is copied back; the domain GUID on this instance stays as set.
		passwordPolicy = c.passwordPolicy;
	}

	/**
	 * Reset the command state.
	 */
	public void reset() {
		// Clears input and result, so a domain GUID must be set again before the next run.
		securityDomainGuid = null;
		passwordPolicy = null;
	}

	/**
	 * Set the GUID of the SecurityDomain to lookup.
	 * 
	 * @param securityDomainGuid
	 *            the GUID of the SecurityDomain to lookup.
	 */
	public void setSecurityDomainGuid(final String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}

	/**
	 * Get the GUID of the SecurityDomain to lookup.
	 * 
	 * @return String - the GUID of the SecurityDomain to lookup.
	 */
	public String getSecurityDomainGuid() {
		return this.securityDomainGuid;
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
	 * @param passwordPolicy
	 *            - the PasswordPolicyDTO that was retrieved.
	 */
	public void setPasswordPolicy(PasswordPolicyDTO passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

}
