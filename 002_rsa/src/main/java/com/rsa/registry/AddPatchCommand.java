/*
 * Asks the registry service, looked up as the bean named "Registry", to record a patch name
 * against a component code on the instance given by a GUID string. Callers fill the three strings
 * through the constructor or the setters and then call execute. performExecute parses the instance
 * GUID and rethrows each service exception as the command-layer exception with the same simple
 * name. A GUID that cannot be parsed surfaces as InvalidArgumentException with code INVALID_GUID.
 * The command produces no result, and reset clears all three inputs so the object can be filled
 * again and reused.
 */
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

public final class AddPatchCommand extends TargetableCommand {
	private String instanceGuid;
	private String componentCode;
	private String name;

	public AddPatchCommand() {
	}
	
	public AddPatchCommand(String instanceGuid, String componentCode, String name) {
		this.instanceGuid = instanceGuid;
		this.componentCode = componentCode;
		this.name = name;
	}
	
	public void setInstanceGuid(String instanceGuid) {
		this.instanceGuid = instanceGuid;
	}
	
	public void setComponentCode(String componentCode) {
		this.componentCode = componentCode;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Only instanceGuid is checked for null; an empty instanceGuid string passes this check and is
	 * left to GUID.parse. Code and name must also be non-empty, so "" for either one fails the
	 * check.
	 */
	protected boolean isReadyToCallExecute() {
		return (   (instanceGuid != null)
				&& (componentCode != null) && (componentCode.length() > 0)
				&& (name != null) && (name.length() > 0));
	}
	
	/**
	 * Overridden only to declare the exceptions this command can raise to its callers; the work
	 * itself is passed to the superclass.
	 */
	public void execute() throws DuplicateDataException, InvalidArgumentException, 
			DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget t) throws DuplicateDataException, InvalidArgumentException, 
			DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(t);
	}
	
	@Override
	protected void performExecute() throws CommandException, SystemException {
		RegistrationService m = (RegistrationService)ComponentUtils.getBean("Registry");
		
		try {
			// GUID.parse runs inside the try so that a malformed instanceGuid is caught by the
			// UnknownGUIDTypeException branch below and is not passed to the service.
			m.addPatch(GUID.parse(instanceGuid), componentCode, name);
		} catch (com.rsa.common.DuplicateDataException e) {
			throw new DuplicateDataException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException ex) {
			// A parse failure loses the original exception: callers see a fixed message and the
			// code INVALID_GUID, not the text of the bad GUID.
			throw new InvalidArgumentException("Bad InstanceID","INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		}
	}

	/**
	 * Returns false because addPatch returns nothing to store; this class, unlike the Get*
	 * commands, does not override copyResult.
	 */
	protected boolean hasReturnResult() {
		return false;
	}
	
	public void reset() {
		instanceGuid = null;
		componentCode = null;
		name = null;
	}
	
	public String getInstanceGuid() {
		return instanceGuid;
	}
	
	public String getComponentCode() {
		return componentCode;
	}
	
	public String getName() {
		return name;
	}

	@Override
	protected byte getCmdCategory() {
		// Returns 65, the same category as DeregisterComponentCommand and
		// DeregisterInstanceCommand; the query commands alongside it return 66.
		return 65;
	}

	/** Unique serial ID. */
	private static final long      serialVersionUID = 7338481021471126941L;	
}
