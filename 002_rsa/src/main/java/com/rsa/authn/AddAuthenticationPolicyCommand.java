/*
 * Adds an authentication policy at a position relative to an existing policy and keeps the new
 * policy's GUID. The caller supplies a DTO through the constructor or setAuthenticationPolicy.
 * isReadyToCallExecute requires that DTO to have a reference-policy GUID, a realm GUID and a
 * position of -1 or 1. performExecute looks up the administration bean, converts the DTO with
 * PolicyConverter, parses the reference GUID, calls add and stores the returned typed GUID in
 * guid, which copyResult carries over from another instance. Common-layer checked exceptions are
 * rethrown as their command-layer counterparts.
 */
package com.rsa.authn;

import com.rsa.authn.data.AuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

public final class AddAuthenticationPolicyCommand extends TargetableCommand {
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.Serializable#serialVersionUID
	 */
	static final long serialVersionUID = 2377315008832618642L;

	/**
	 * Input DTO; performExecute dereferences it with no null check of its own, so it must be set
	 * before execution.
	 */
	private AuthenticationPolicyDTO authenticationPolicy = null;
	/**
	 * Output: the typed GUID string of the added policy, null until performExecute succeeds and
	 * again after reset.
	 */
	private String guid = null;

	/**
	 * Generic constructor
	 */
	public AddAuthenticationPolicyCommand() {
	}

	public AddAuthenticationPolicyCommand(AuthenticationPolicyDTO authenticationPolicy) {
		this.authenticationPolicy = authenticationPolicy;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException,
			ConcurrentUpdateException, CommandException, SystemException {
		// Delegates to the base class; the override re-declares the checked exceptions that
		// callers of this command must handle.
		super.execute();
	}

	public void execute(CommandTarget target) throws InvalidArgumentException, InsufficientPrivilegeException,
			DuplicateDataException, ConcurrentUpdateException, CommandException, SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException,
			DuplicateDataException, ConcurrentUpdateException {

		// The bean is fetched by name on every execution, and the cast throws ClassCastException
		// if that name resolves to another type.
		AuthenticationPolicyAdministration authenticationPolicyAdmin = (AuthenticationPolicyAdministration) ComponentUtils
				.getBean("AuthenticationPolicyAdministration");
		try {
			// Arguments are evaluated left to right, so the DTO is converted and the reference
			// GUID parsed before add runs; a malformed reference GUID stops the call before
			// anything is added.
			guid = authenticationPolicyAdmin.add(PolicyConverter.toRuntimePolicy(authenticationPolicy),
					parseGuid(authenticationPolicy.getPolicyGuidForPosition()),
					authenticationPolicy.getPosition()).getTypedGuid();

		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			// Each catch wraps the common-layer exception in the command-layer type of the same
			// name, passing the original to its constructor.
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.ConcurrentUpdateException e) {
			throw new ConcurrentUpdateException(e);
		}
	}

	private GUID parseGuid(String policyGuidForPosition) throws InvalidArgumentException {
		GUID guidForPosition = null;
		try {
			guidForPosition = GUID.parse(policyGuidForPosition);
		} catch (GUID.UnknownGUIDTypeException e) {
			// The parse failure itself is not passed on; callers get only the message and the
			// INVALID_GUID code.
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");

		}
		return guidForPosition;
	}

	protected boolean isReadyToCallExecute() {
		if (authenticationPolicy == null) {
			return false;
		}

		if (authenticationPolicy.getPolicyGuidForPosition() == null) {
			return false;
		}

		if (authenticationPolicy.getRealmGuid() == null) {
			return false;
		}

		if (isPositionValueValid() == false) {
			return false;
		}

		return true;
	}

	// Only the positions -1 and 1 are accepted
	private boolean isPositionValueValid() {
		int position = this.authenticationPolicy.getPosition();
		// For example, a position of 1 or -1 passes, while 0 or 2 makes isReadyToCallExecute
		// return false.
		if (position != -1
				&& position != 1) {
			return false;
		} else {
			return true;
		}
	}

	protected void copyResult(TargetableCommand result) {
		// Only the output GUID is copied, not the input DTO; the cast throws ClassCastException if
		// result is another command type.
		this.guid = ((AddAuthenticationPolicyCommand) result).guid;
	}

	public void reset() {
		// Clears both input and output so the same instance can be filled and executed again.
		this.authenticationPolicy = null;
		this.guid = null;
	}

	public AuthenticationPolicyDTO getAuthenticationPolicy() {
		return authenticationPolicy;
	}

	public void setAuthenticationPolicy(AuthenticationPolicyDTO authPolicy) {
		this.authenticationPolicy = authPolicy;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
