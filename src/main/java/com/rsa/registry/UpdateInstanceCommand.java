package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

/**
 * Update an existing <code>Instance</code>.
 * 
 * @see com.rsa.ims.registry.RegistrationService#updateInstance
 */
public final class UpdateInstanceCommand extends TargetableCommand {
	private static final long serialVersionUID = 2560565233408188053L;

	private InstanceDTO instance;

	/**
	 * Default constructor.
	 */
	public UpdateInstanceCommand() {
	}

	/**
	 * Constructor taking in the instance to update.
	 * 
	 * @param ins The <code>Instance</code> to update.
	 */
	public UpdateInstanceCommand(InstanceDTO ins) {
		instance = ins;
	}

	/**
	 * @param ins The <code>Instance</code> to update with data.
	 */
	public void setInstance(InstanceDTO ins) {
		instance = ins;
	}

	/**
	 * @return The <code>Instance</code> to update.
	 */
	public InstanceDTO getInstance() {
		return instance;
	}

	protected boolean isReadyToCallExecute() {
		// Execution needs a DTO to update; its GUID identifies which instance is changed.
		return ((instance != null) ? true : false);
	}

	/**
	 * Override execute to add any Exception thrown.
	 */
	public void execute() throws InvalidArgumentException,
			DataNotFoundException, DuplicateDataException,
			InsufficientPrivilegeException, CommandException, SystemException {

		super.execute();
	}

	/**
	 * Override execute to add any Exception thrown.
	 */
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
			DataNotFoundException, DuplicateDataException,
			InsufficientPrivilegeException, CommandException, SystemException {

		super.execute(cmdTarget);
	}

	protected void performExecute() throws CommandException, SystemException {
		// get a reference to the Registry Bean
		final RegistrationService registry = (RegistrationService) ComponentUtils
				.getBean("Registry");

		try {
			// Converter.convert can throw UnknownGUIDTypeException for a malformed GUID, which
			// becomes an InvalidArgumentException with code INVALID_GUID.
			registry.updateInstance(Converter.convert(instance));

		} catch (com.rsa.common.DuplicateDataException dde) {
			throw new DuplicateDataException(dde);
		} catch (com.rsa.common.InvalidArgumentException iae) {
			throw new InvalidArgumentException(iae);
		} catch (com.rsa.common.DataNotFoundException dnfe) {
			throw new DataNotFoundException(dnfe);
		} catch (GUID.UnknownGUIDTypeException uge) {
			throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		}
	}

	/**
	 * Nothing is returned, so the DTO passed in is not updated after execution.
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	public void reset() {
		instance = null;
	}

	protected byte getCmdCategory() {
	   return 65;
	}
}
