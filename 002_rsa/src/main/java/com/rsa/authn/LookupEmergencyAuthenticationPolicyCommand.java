package com.rsa.authn;

import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to lookup an emergency authentication policy given a policy guid.
 */
public final class LookupEmergencyAuthenticationPolicyCommand extends TargetableCommand {

	/**
	 * UID.
	 */
	@SuppressWarnings("unused")
	static final long serialVersionUID = -8602832762955803681L;

	/**
	 * GUID string of the emergency authentication policy to lookup.
	 */
	private String guid = null;

	/**
	 * EmergencyAuthenticationPolicy that has been retrieved with the target identifier.
	 */
	private EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicyDTO = null;

	/**
	 * Default Constructor.
	 */
	public LookupEmergencyAuthenticationPolicyCommand() {
		super();
	}

	/**
	 * Constructor that takes the GUID of the emergency authentication policy to lookup.
	 *
	 * @param guid
	 *            the GUID of the emergency authentication policy to lookup.
	 */
	public LookupEmergencyAuthenticationPolicyCommand(final String guid) {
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
		// Category 66 is shared by every policy lookup and search command here, while the
		// required-parameters lookup uses 65.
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
	 *             if the user doesn't have sufficient privileges to lookup the policy.
	 * @throws DataNotFoundException
	 *             if the policy to lookup is not found.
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
	 *             if the user doesn't have sufficient privileges to lookup the policy.
	 * @throws DataNotFoundException
	 *             if the policy to lookup is not found.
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

		// Get the Bean that can lookup the emergency authentication policy.
		final EmergencyAuthenticationPolicyAdministration admin = (EmergencyAuthenticationPolicyAdministration) ComponentUtils
				.getBean("EmergencyAuthenticationPolicyAdministration");

		// Look up the emergency authentication policy.
		RuntimeEmergencyAuthenticationPolicy emergencyAuthenticationPolicy = null;

		try {
			// GUID.parse runs inside the try so that a malformed or unknown-type GUID string
			// surfaces as an InvalidArgumentException with the INVALID_GUID key rather than a
			// parse error.
			emergencyAuthenticationPolicy = admin.lookup(GUID.parse(this.guid));
		} catch (GUID.UnknownGUIDTypeException e) {
			// The parse exception is not chained here; callers see only the fixed message and key,
			// not the detail of why the string was rejected.
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
			// Each com.rsa.common exception from the administration bean is rewrapped as its
			// com.rsa.command counterpart of the same name, so callers of this command only ever
			// see the command-layer types.
			throw new DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}

		// Transform to an EmergencyAuthenticationPolicyDTO.
		this.emergencyAuthenticationPolicyDTO = new EmergencyAuthenticationPolicyDTO();
		// The DTO created on the line above is replaced at once; the field ends up holding
		// whatever the converter returns for the looked-up policy.
		this.emergencyAuthenticationPolicyDTO = PolicyConverter.toPolicyDTO(emergencyAuthenticationPolicy);
	}

	/**
	 * Returns a boolean value which indicates whether this command is ready for execution or not.
	 */
	@Override
    protected boolean isReadyToCallExecute() {
		// Only null is refused here; an empty or malformed string passes this check and is
		// rejected later by GUID.parse in performExecute.
		return guid != null;
	}

	/**
	 * Copies the result from the given command.
	 *
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
    protected void copyResult(final TargetableCommand targetableCommand) {
		final LookupEmergencyAuthenticationPolicyCommand command = (LookupEmergencyAuthenticationPolicyCommand) targetableCommand;
		// Only the result is taken from the returned command; the guid set on this instance is
		// kept as it was.
		emergencyAuthenticationPolicyDTO = command.emergencyAuthenticationPolicyDTO;
	}

	/**
	 * Resets the command state.
	 */
    public void reset() {
		// Clears both the input and the result, so the command must be given a new guid before it
		// is ready to run again.
		guid = null;
		emergencyAuthenticationPolicyDTO = null;
	}

	/**
	 * Sets the GUID of the emergency authentication policy.
	 *
	 * @param guid
	 *            - the GUID of the emergency authentication policy.
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Gets the GUID of the emergency authentication policy.
	 *
	 * @return String - the GUID of the emergency authentication policy.
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Returns the EmergencyAuthenticationPolicy that was retrieved.
	 *
	 * @return Returns the EmergencyAuthenticationPolicyDTO that was retrieved.
	 */
	public EmergencyAuthenticationPolicyDTO getEmergencyAuthenticationPolicy() {
		return this.emergencyAuthenticationPolicyDTO;
	}

	/**
	 * Sets the EmergencyAuthenticationPolicyDTO that was retrieved.
	 *
	 * @param emergencyAuthenticationPolicy
	 *            - the EmergencyAuthenticationPolicyDTO that was retrieved.
	 */
	public void setEmergencyAuthenticationPolicy(EmergencyAuthenticationPolicyDTO emergencyAuthenticationPolicy) {
		// Overwrites the result directly; no lookup is run, and a later execute replaces this
		// value.
		this.emergencyAuthenticationPolicyDTO = emergencyAuthenticationPolicy;
	}

}
