package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

/**
 * The UpdateComponentCommand updates the attributes of a component, stored in the registry.<br>
 * After creating the command object, the component attributes to be updated, and the updated values
 * must be set using the setComponent() method. Upon return, the registration date of the component
 * is set from the value stored in the registry.
 * 
 * All the values from the given ComponentDTO replace the existing values.
 * 
 * @see RegisterComponentCommand
 * @see ComponentDTO
 */
public final class UpdateComponentCommand extends TargetableCommand {
	/**
	 * Fixed so that commands serialized for remote execution stay compatible across builds.
	 */
	private static final long serialVersionUID = -3430447830713743567L;

	private ComponentDTO component;

	/**
	 * Creates an empty object.
	 */
	public UpdateComponentCommand() {
	}

	/**
	 * This constructor updates the command object with a component structure, that includes all the
	 * information about the component
	 * 
	 * @param comp
	 *            the given component<br>
	 *            <b>All the values from the given component replaces the existing values.</b>
	 */
	public UpdateComponentCommand(ComponentDTO comp) {
		component = comp;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		return component != null;
	}

	/**
	 * Perform the operation specified by the given instance.
	 * 
	 * @throws com.rsa.command.exception.InvalidArgumentException
	 *             bad GUID given.
	 * @throws com.rsa.command.exception.DataNotFoundException
	 *             no matching data
	 * @throws com.rsa.command.exception.InsufficientPrivilegeException
	 *             User lacks privilege for this operation.
	 * @throws CommandException
	 *             encountered specific error condition
	 * @throws SystemException
	 *             encountered general error, such as resource allocation failure
	 */
	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	/**
	 * Perform the operation specified by the given instance.
	 * 
	 * @param cmdTarget
	 *            Command Target.
	 * @throws com.rsa.command.exception.InvalidArgumentException
	 *             bad GUID given.
	 * @throws com.rsa.command.exception.DataNotFoundException
	 *             no matching data
	 * @throws com.rsa.command.exception.InsufficientPrivilegeException
	 *             User lacks privilege for this operation.
	 * @throws CommandException
	 *             encountered specific error condition
	 * @throws SystemException
	 *             encountered general error, such as resource allocation failure
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
		try {
			Component bizDTO = Converter.convert(component);
			// This replaces every stored value with the DTO's values, so a field left null in the
			// DTO overwrites the stored value with null.
			registry.updateComponent(bizDTO);
			// Only the registration date comes back from the service; the GUID in the DTO is left
			// unchanged.
			component.setRegistrationDate(bizDTO.getRegistrationDate());
		} catch (InvalidArgumentException e) {
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		} catch (DataNotFoundException e) {
			throw new com.rsa.command.exception.DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			// Any unparsable GUID is reported as a bad instance ID, even when it is the
			// component's own GUID that failed.
			throw new com.rsa.command.exception.InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
		} catch (InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		}
	}

	public void reset() {
		component = null;
	}

	@Override
	protected void copyResult(TargetableCommand targetableCommand) {
		ComponentDTO from = ((UpdateComponentCommand) targetableCommand).getComponent();
		// Assumes this instance still holds a component; if reset was called before the result is
		// copied back, this throws a NullPointerException.
		component.setRegistrationDate(from.getRegistrationDate());
	}

	/**
	 * @return the component whose attributes are to be updated.
	 */
	public ComponentDTO getComponent() {
		return component;
	}

	/**
	 * @param comp
	 *            the component that includes the GUID of the component to be updated.All the values
	 *            from the given component replaces the existing values
	 */
	public void setComponent(ComponentDTO comp) {
		component = comp;
	}

	@Override
	protected byte getCmdCategory() {
		return 65;
	}

}
