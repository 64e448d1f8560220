package com.rsa.authn;

import com.rsa.authn.data.SecurityQuestionsPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to lookup a security questions policy given a policy guid.
 */
public final class LookupSecurityQuestionsPolicyCommand extends TargetableCommand {

	/**
	 * UID.
	 */
	@SuppressWarnings("unused")
	static final long serialVersionUID = -8602832762955803681L;

	/**
	 * GUID string of the security questions policy to lookup.
	 */
	private String guid = null;

	/**
	 * SecurityQuestionsPolicyDTO that has been retrieved with the target identifier.
	 */
	private SecurityQuestionsPolicyDTO securityQuestionsPolicyDTO = null;

	/**
	 * Default Constructor.
	 */
	public LookupSecurityQuestionsPolicyCommand() {
		super();
	}

	/**
	 * Constructor that takes the GUID of the security questions policy to lookup.
	 *
	 * @param guid
	 *            the GUID of the security questions policy to lookup.
	 */
	public LookupSecurityQuestionsPolicyCommand(final String guid) {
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
	 *             if the user doesn't have sufficient privileges to lookup the security questions policy.
	 * @throws DataNotFoundException
	 *             if the security questions policy to lookup is not found.
	 */
	@Override
    public void execute() throws CommandException, SystemException, InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException {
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
	 *             if the user doesn't have sufficient privileges to lookup the security questions policy.
	 * @throws DataNotFoundException
	 *             if the security questions policy to lookup is not found.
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

		// Get the Bean that can lookup the security questions policy.
		final SecurityQuestionsPolicyAdministration admin = (SecurityQuestionsPolicyAdministration) ComponentUtils
				.getBean("SecurityQuestionsPolicyAdministration");

		// Look up the security questions policy.
		RuntimeSecurityQuestionsPolicy securityQuestionsPolicy = null;

		try {
			// A malformed or unknown-type GUID is caught from the parse and reported as
			// InvalidArgumentException with the INVALID_GUID key, without a cause.
			securityQuestionsPolicy = admin.lookup(GUID.parse(this.guid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			// Service-layer exceptions are rewrapped one-to-one into the command exception types
			// declared by execute.
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}

		// Transform to a SecurityQuestionsPolicyDTO.
		this.securityQuestionsPolicyDTO = new SecurityQuestionsPolicyDTO();
		// The DTO created on the previous line is replaced by the converter's result.
		this.securityQuestionsPolicyDTO = PolicyConverter.toPolicyDTO(securityQuestionsPolicy);
	}

	/**
	 * Returns a boolean value which indicates whether this command is ready for execution or not.
	 */
	@Override
    protected boolean isReadyToCallExecute() {
		// Only a null guid is refused here; an empty or malformed string fails later in
		// GUID.parse.
		return guid != null;
	}

	/**
	 * Copies the result from the given command.
	 *
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
    protected void copyResult(final TargetableCommand targetableCommand) {
		final LookupSecurityQuestionsPolicyCommand command = (LookupSecurityQuestionsPolicyCommand) targetableCommand;
		// Copies only the policy result; this instance keeps its own guid.
		this.securityQuestionsPolicyDTO = command.securityQuestionsPolicyDTO;
	}

	/**
	 * Resets the command state.
	 */
    public void reset() {
		// After reset a new guid must be set before the command is ready to run.
		this.guid = null;
		this.securityQuestionsPolicyDTO = null;
	}

	/**
	 * Sets the GUID of the security questions policy.
	 *
	 * @param guid
	 *            - the GUID of the security questions policy.
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Gets the GUID of the security questions policy.
	 *
	 * @return String - the GUID of the security questions policy.
	 */
	public String getGuid() {
		return this.guid;
	}

	/**
	 * Returns the SecurityQuestionsPolicyDTO that was retrieved.
	 *
	 * @return Returns the SecurityQuestionsPolicyDTO that was retrieved.
	 */
	public SecurityQuestionsPolicyDTO getSecurityQuestionsPolicy() {
		return this.securityQuestionsPolicyDTO;
	}

	/**
	 * Sets the SecurityQuestionsPolicyDTO that was retrieved.
	 *
	 * @param securityQuestionsPolicy
	 *            - the SecurityQuestionsPolicyDTO that was retrieved.
	 */
	public void setSecurityQuestionsPolicy(SecurityQuestionsPolicyDTO securityQuestionsPolicy) {
		this.securityQuestionsPolicyDTO = securityQuestionsPolicy;
	}

}
