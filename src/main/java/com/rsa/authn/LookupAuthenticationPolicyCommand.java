package com.rsa.authn;

import com.rsa.authn.data.AuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Lookup AuthenticationPolicy command Looks up an Authentication Policy by
 * Guid. When successful, the unmarshalled authentication policy will be
 * returned
 * 
 */
public final class LookupAuthenticationPolicyCommand extends TargetableCommand {
	/**
	 * Serialization version for this command, which is copied as a whole object between caller and
	 * target.
	 */
	static final long serialVersionUID = 7784585754388560029L;

	private String guid = null;

	private AuthenticationPolicyDTO authenticationPolicy = null;

	/**
	 * Constructs the command
	 */
	public LookupAuthenticationPolicyCommand() {
	}

	/**
	 * Construct command with a guid.
	 * 
	 * @param guid The guid to use for the lookup
	 */
	public LookupAuthenticationPolicyCommand(String guid) {
		// The guid may stay null; the command then reports itself not ready to execute.
		this.guid = guid;
	}

	/**
	 * Gets the transaction option for the command
	 * 
	 * @return Returns 0
	 */
	protected byte getTxOption() {
		// Transaction option 0 is returned for this read-only lookup, matching the other lookup
		// commands.
		return 0;
	}

	/**
	 * Gets the command category
	 * 
	 * @return 66
	 */
	protected byte getCmdCategory() {
		// Category 66 is shared by all the policy lookup commands shown here.
		return 66;
	}

	/**
	 * On success, Provides the unmarshalled authentication policy result.
	 * 
	 * @throws com.rsa.command.exception.InvalidArgumentException The Guid provided is null or the guid provided does not have a valid type
	 * @throws com.rsa.command.exception.DataNotFoundException No policy with provided guid could be found.
	 * @throws com.rsa.command.exception.InsufficientPrivilegeException Caller does not have permission to perform this operation.
	 * @throws com.rsa.command.CommandException
	 * @throws com.rsa.common.SystemException If an unexpected system error occurs.
	 */
	public void execute() throws InvalidArgumentException, DataNotFoundException,
	    InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}

	/**
	 * The TargetableCommand execute method.
	 * 
	 * @param cmdTarget The command target to run the command
	 * @throws com.rsa.command.exception.InvalidArgumentException The Guid provided is null or the guid provided does not have a valid type
	 * @throws com.rsa.command.exception.DataNotFoundException No policy with provided guid could be found.
	 * @throws com.rsa.command.exception.InsufficientPrivilegeException Caller does not have permission to perform this operation.
	 * @throws com.rsa.command.CommandException
	 * @throws com.rsa.common.SystemException If an unexpected system error occurs.
	 */
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
	    DataNotFoundException, InsufficientPrivilegeException, CommandException,
	    SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * The command implementation.
	 * 
	 * @throws com.rsa.command.exception.InvalidArgumentException The Guid provided is null or the guid provided does not have a valid type
	 * @throws com.rsa.command.exception.DataNotFoundException No policy with provided guid could be found.
	 * @throws com.rsa.command.exception.InsufficientPrivilegeException Caller does not have permission to perform this operation.
	 */
	protected void performExecute() throws InvalidArgumentException,
	    DataNotFoundException, InsufficientPrivilegeException {
		/* Get the Authentication Policy Controller */
		AuthenticationPolicyAdministration authPolicyAdmin = (AuthenticationPolicyAdministration) ComponentUtils
		    .getBean("AuthenticationPolicyAdministration");

		/* Get the PolicyConverter Api */
		PolicyConverter policyConverter = (PolicyConverter) ComponentUtils
		    .getBean("PolicyConverter");

		/* Lookup the Authentication Policy */
		RuntimeAuthenticationPolicy rtAuthPolicy = null;
		try {
			// GUID.parse runs inside the try so that an unrecognised GUID type surfaces as the
			// command-level InvalidArgumentException with code INVALID_GUID, not a library
			// exception.
			rtAuthPolicy = authPolicyAdmin.lookupWithPosition(GUID.parse(guid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			// Each com.rsa.common exception is rewrapped as its com.rsa.command.exception
			// counterpart so callers only see the types declared on execute().
			throw new com.rsa.command.exception.DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		}

		/* Convert the Authentication Policy to the outgoing DTO */
		authenticationPolicy = new AuthenticationPolicyDTO();
		// This assignment replaces the empty DTO built just above, so the field ends up holding
		// whatever toPolicyDTO returns.
		authenticationPolicy = policyConverter.toPolicyDTO(rtAuthPolicy);
	}

	/**
	 * Is the command ready to be executed
	 */
	protected boolean isReadyToCallExecute() {
		// A null guid stops the command before performExecute, so GUID.parse is only reached with
		// a non-null string here; an empty string still passes this check.
		if (guid == null) {
			return false;
		}
		return true;
	}

	/**
	 * Copies the result of the command
	 * 
	 * @param tc The targetable command
	 */
	protected void copyResult(TargetableCommand tc) {
		// The result arrives on a separate command instance of the same class; only the policy DTO
		// is taken from it, and the guid set on this instance is kept.
		LookupAuthenticationPolicyCommand result = (LookupAuthenticationPolicyCommand) tc;
		this.authenticationPolicy = result.authenticationPolicy;
	}

	/**
	 * Whether the command must return a result
	 */
	protected boolean hasReturnResult() {
		// The framework is told a result is expected, so copyResult brings the DTO back to the
		// caller.
		return true;
	}

	/**
	 * The reset method
	 */
	public void reset() {
		// Clears both input and result so the instance can be reused for another lookup.
		this.guid = null;
		this.authenticationPolicy = null;
	}

	/**
	 * @return The authentication policy result
	 */
	public AuthenticationPolicyDTO getAuthenticationPolicy() {
		return this.authenticationPolicy;
	}

	/**
	 * Lets the framework or a caller set the result DTO directly.
	 */
	public void setAuthenticationPolicy(AuthenticationPolicyDTO dto) {
		this.authenticationPolicy = dto;
	}

	/**
	 * @param authnPolicyGuid The guid to be used in this command
	 */
	public void setGuid(String authnPolicyGuid) {
		this.guid = authnPolicyGuid;
	}

	/**
	 * @return The guid provided to the command
	 */
	public String getGuid() {
		return this.guid;
	}
}
