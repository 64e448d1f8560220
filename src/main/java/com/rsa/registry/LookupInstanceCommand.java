package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;

/**
 * Implement a Command to lookup an <code>Instance</code> object.
 * 
 * @see com.rsa.ims.registry.RegistrationService#lookupInstance
 */
public final class LookupInstanceCommand extends TargetableCommand {
	/**
	 * Serialized form identifier; the command's fields travel between caller and target, so change
	 * this only together with an incompatible field change.
	 */
	private static final long serialVersionUID = -2351058159875288811L;

	private String instanceGuid;

	private InstanceDTO instance;

	/**
	 * Default Constructor.
	 */
	public LookupInstanceCommand() {
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            Instance GUID to lookup.
	 */
	public LookupInstanceCommand(String id) {
		instanceGuid = id;
	}

	protected byte getTxOption() {
	   return 0;
	}

	@Override
	protected byte getCmdCategory() {
	   return 66;
	}

	/**
	 * Override execute to add any Exception thrown.
	 */
	public void execute() throws DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}

	/**
	 * Override execute to add any Exception thrown.
	 */
	public void execute(CommandTarget ct) throws DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException {
		super.execute(ct);
	}

	protected void performExecute() throws CommandException, SystemException {
		// get a reference to the Registry Bean
		final RegistrationService registry = (RegistrationService) ComponentUtils
				.getBean("Registry");

		try {
			// GUID.parse throws UnknownGUIDTypeException for an unrecognised id string, which is
			// reported to the caller as an InvalidArgumentException with code INVALID_GUID.
			final Instance ins = registry.lookupInstance(GUID
					.parse(instanceGuid));
			// Convert the returned Instance into an Instance DTO
			instance = Converter.convert(ins);
		} catch (com.rsa.common.DataNotFoundException dnfe) {
			// The registry's DataNotFoundException is wrapped in the command-layer exception of
			// the same simple name so that callers only need to handle command exceptions.
			throw new DataNotFoundException(dnfe);
		} catch (GUID.UnknownGUIDTypeException guidE) {
			throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
		}
	}

	protected void copyResult(TargetableCommand tc) {
		// Copies only the looked-up DTO back from the executed copy; the GUID already held here is
		// kept.
		instance = ((LookupInstanceCommand) tc).instance;
	}

	protected boolean isReadyToCallExecute() {
		// Execution is allowed only after a GUID has been set, either through the constructor or
		// through setInstanceGuid.
		return ((instanceGuid != null) ? true : false);
	}

	/**
	 * Set the <code>Instance</code> to lookup.
	 * 
	 * @param id
	 *            The <code>Instance</code>'s GUID.
	 */
	public void setInstanceGuid(String id) {
		instanceGuid = id;
	}

	/**
	 * Return the <code>Instance</code> found, as a DTO object.
	 */
	public InstanceDTO getInstance() {
		return instance;
	}

	/**
	 * Clears both the input GUID and the result, so the command can be reused for another lookup.
	 */
	public void reset() {
		instanceGuid = null;
		instance = null;
	}

	public String getInstanceGuid() {
		return instanceGuid;
	}

	/**
	 * @param instanceFound
	 *            The <code>Instance</code> found.
	 */
	public void setInstance(final InstanceDTO instanceFound) {
		this.instance = instanceFound;
	}
}
