/*
 * Removes one component, named by its code, from the instance given by a GUID string, through the
 * registry service bean named "Registry". Inputs come through the constructor or the setters, and
 * then execute runs the command. performExecute parses the GUID and rethrows the service's
 * ObjectInUse, DataNotFound and InsufficientPrivilege exceptions as their command-layer forms. An
 * unparseable GUID becomes InvalidArgumentException with code INVALID_GUID. No result is kept, and
 * reset clears both inputs for reuse.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

public final class DeregisterComponentCommand extends TargetableCommand {
	private String instanceGuid;
	private String componentCode;
	
	public DeregisterComponentCommand() {
	}
	
	public DeregisterComponentCommand(String instanceGuid, String componentCode) {
		this.instanceGuid = instanceGuid;
		this.componentCode = componentCode;
	}
	
	/**
	 * Accepts any non-null instanceGuid, including an empty one, but requires a non-empty
	 * component code.
	 */
	protected boolean isReadyToCallExecute() {
		return (   (instanceGuid != null)
				&& (componentCode != null) && (componentCode.length() > 0));				
	}
	
	/**
	 * Overridden only to declare this command's exceptions, including ObjectInUseException, to its
	 * callers; the work is done by the superclass.
	 */
	public void execute() throws ObjectInUseException, DataNotFoundException, InvalidArgumentException, 
			InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget t) throws ObjectInUseException, DataNotFoundException, InvalidArgumentException, 
			InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(t);
	}
	
	@Override
	protected void performExecute() throws CommandException, SystemException {
		RegistrationService m = (RegistrationService)ComponentUtils.getBean("Registry");
		
		try {
			// The GUID is parsed inside the try so that a parse failure goes to the INVALID_GUID
			// branch before the service is called.
			m.deregisterComponent(GUID.parse(instanceGuid), componentCode);
		} catch (com.rsa.common.ObjectInUseException e) {
			throw new ObjectInUseException(e);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException ex) {
			throw new InvalidArgumentException("Bad InstanceID","INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		}
	}

	/**
	 * Returns false because deregisterComponent returns nothing; this class does not override
	 * copyResult.
	 */
	protected boolean hasReturnResult() {
		return false;
	}
	
	public void reset() {
		instanceGuid = null;
		componentCode = null;
	}

    public void setInstanceGuid(String instanceGuid) {
		this.instanceGuid = instanceGuid;
	}

	public void setComponentCode(String componentCode) {
		this.componentCode = componentCode;
	}

	public String getInstanceGuid() {
		return instanceGuid;
	}

	public String getComponentCode() {
		return componentCode;
	}

	@Override
	protected byte getCmdCategory() {
		// Returns category 65, like the other commands here that change the registry.
		return 65;
	}

	/** Unique serial ID. */
	private static final long      serialVersionUID = 5466855273844054531L;
}
