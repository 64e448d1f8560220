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
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

/**
 * The RegisterComponentCommand registers a BSAFE component with the registry component.<br>
 * The Component object need to be initialized with the following attributes before calling the
 * execute method.
 * <ul>
 * <li>instanceGuid - The unique identifier of the instance that this component belongs.</li>
 * <li>name - The name of the component</li>
 * <li>code - The code of the component, which is unique within the instance.</li>
 * <li>type - The type assigned to this component.</li>
 * </ul>
 * Upon return, the following attributes of component will be initialized.
 * <ul>
 * <li>GUID - uniquely identifies a component in IMS</li>
 * <li>registrationDate - The date when the component is registered.</li>
 * </ul>
 * <p>
 * {@link com.rsa.ims.registry.data.Attribute} for list of attributes that shall be initialized for
 * component to be registered.
 * @see UpdateComponentCommand
 * @see ComponentDTO
 */
public final class RegisterComponentCommand extends TargetableCommand {

	/**
	 * Fixed so that commands serialized for remote execution stay compatible across builds.
	 */
	private static final long serialVersionUID = -2939743417151921715L;

	private ComponentDTO component;
	private String guid;

	/**
	 * The default constructor creates an empty command object to which attributes must be added
	 * explicitly
	 */
	public RegisterComponentCommand() {
	}

	/**
	 * Constructor that automatically sets the component instance
	 * 
	 * @param comp
	 *            the component to be registered.
	 */
	public RegisterComponentCommand(ComponentDTO comp) {
		component = comp;
	}

	/**
	 * Returning true makes the framework bring the assigned GUID and date back through copyResult.
	 */
	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// The command runs only once a component has been set.
		return component != null;
	}

	/**
	 * registers the component with the registry service.
	 * 
	 * @throws DuplicateDataException
	 *             if the specified component is already registered with the service.
	 * @throws com.rsa.command.exception.InvalidArgumentException
	 *             if the given component code is not unique within the instance.
	 * @throws com.rsa.command.exception.DataNotFoundException
	 *             if given instance is not registered
	 * @throws InsufficientPrivilegeException
	 *             if the user attempting this operation does not have sufficient privileges
	 * @throws CommandException
	 *             for command processing errors
	 * @throws SystemException
	 *             for internal system errors
	 */
	@Override
	public void execute() throws DuplicateDataException, InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget) throws DuplicateDataException,
			InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
			CommandException, SystemException {
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
		try {
			// Conversion comes first, so a malformed instance GUID fails before the registry is
			// touched.
			Component bizDTO = Converter.convert(component);
			registry.registerComponent(bizDTO);
			// The registry fills in the date and GUID on the business object; both are copied onto
			// the caller's DTO so the caller can read them after execute.
			component.setRegistrationDate(bizDTO.getRegistrationDate());
			guid = bizDTO.getGuid().getTypedGuid();
			component.setGuid(guid);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			// Any unparsable GUID is reported as a bad instance ID, even when it is the
			// component's own GUID that failed.
			throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		}
	}

	/**
	 * Clears only the component; the guid from a previous run is kept.
	 */
	public void reset() {
		component = null;
	}

	@Override
	protected void copyResult(TargetableCommand targetableCommand) {
		ComponentDTO from = ((RegisterComponentCommand) targetableCommand).getComponent();
		// Assumes this instance still holds a component; if reset was called before the result is
		// copied back, this throws a NullPointerException.
		component.setRegistrationDate(from.getRegistrationDate());
		component.setGuid(from.getGuid());
		this.guid = ((RegisterComponentCommand) targetableCommand).guid;
	}

	/**
	 * @return the component that is taking part in the execute() operation.
	 */
	public ComponentDTO getComponent() {
		return component;
	}

	/**
	 * @param comp
	 *            the component that must be initialized before execute() is called.
	 */
	@CompositeValidator(excludeFields = "")
	@NullValidator
	public void setComponent(ComponentDTO comp) {
		component = comp;
	}

	@Override
	protected byte getCmdCategory() {
		// This category value is shared with the update command.
		return 65;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

}
