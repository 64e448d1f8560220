package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;

/**
 * Command to register an <code>Instance</code>.
 * 
 */
public final class RegisterInstanceCommand extends TargetableCommand {
	private static final long serialVersionUID = 2348435645829339691L;

	private InstanceDTO instance;

	/**
	 * Set only by a successful registration, by copyResult or by setGuid.
	 */
	private String guid;

	/**
	 * Default Constructor.
	 */
	public RegisterInstanceCommand() {
	}

	/**
	 * Constructor.
	 * 
	 * @param ins
	 *            The Instance to register
	 */
	public RegisterInstanceCommand(InstanceDTO ins) {
		// The DTO is kept by reference and receives the new GUID after execution.
		instance = ins;
	}

	protected boolean isReadyToCallExecute() {
		// Execution needs an InstanceDTO to register; the GUID is produced by the registry.
		return ((instance != null) ? true : false);
	}

	/**
	 * Override execute to add any Exception thrown.
	 */
	public void execute() throws DuplicateDataException,
			InvalidArgumentException, InsufficientPrivilegeException,
			CommandException, SystemException {
		// Redeclared only to list the exception types callers may catch.
		super.execute();
	}

	/**
	 * Override execute to add any Exception thrown.
	 */
	public void execute(CommandTarget ct) throws DuplicateDataException,
			InvalidArgumentException, InsufficientPrivilegeException,
			CommandException, SystemException {
		// Redeclared only to list the exception types callers may catch.
		super.execute(ct);
	}

	protected void performExecute() throws CommandException, SystemException {
		// get a reference to the Registry Bean
		final RegistrationService registry = (RegistrationService) ComponentUtils
				.getBean("Registry");

		try {
			// Convert the Instance DTO to a registry Instance
			Instance bizDTO = null;
			try {
				// A GUID in the DTO that cannot be parsed is reported as an invalid argument.
				bizDTO = Converter.convert(instance);
			} catch (GUID.UnknownGUIDTypeException uge) {
				throw new InvalidArgumentException(uge.getMessage(), "INVALID_GUID");
			}

			// Call the registry's registerInstance method
			final GUID id = registry.registerInstance(bizDTO);

			// copy it back over into our DTO and save it for later
			guid = id.getTypedGuid();
			// Writes the new GUID into the caller's DTO, so the object passed in is changed in
			// place.
			instance.setGuid(guid);

		} catch (com.rsa.common.DuplicateDataException dde) {
			// Library exceptions are rewrapped one to one as the command exception types, keeping
			// the cause.
			throw new DuplicateDataException(dde);
		} catch (com.rsa.common.InvalidArgumentException iae) {
			throw new InvalidArgumentException(iae);
		} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		}
	}

	/**
	 * The target command is cast without a check, so it must be a RegisterInstanceCommand.
	 */
	protected void copyResult(TargetableCommand tc) {
		final InstanceDTO from = ((RegisterInstanceCommand) tc).getInstance();
		// Changes the existing local DTO instead of replacing it, so instance must be non-null
		// here; isReadyToCallExecute guarantees that.
		instance.setGuid(from.getGuid());
		guid = ((RegisterInstanceCommand) tc).getGuid();
	}

	public InstanceDTO getInstance() {
		return instance;
	}

	public void setInstance(InstanceDTO ins) {
		instance = ins;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Clears both fields, so the command is not ready to run until an instance is set again.
	 */
	public void reset() {
		instance = null;
		guid = null;
	}

	protected byte getCmdCategory() {
		// The category value is returned unchanged.
		return 65;
	}
}
