/*
 * Removes a whole instance from the registry by its GUID string, through the service bean named
 * "Registry". The single input comes from the constructor or setGuid, and then execute runs the
 * command. performExecute parses the GUID and rethrows the service's DataNotFound and
 * InsufficientPrivilege exceptions as their command-layer forms. An unparseable GUID becomes
 * InvalidArgumentException with code INVALID_GUID. Nothing is returned, and reset clears the GUID.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

public final class DeregisterInstanceCommand extends TargetableCommand {
	private String guid;

	public DeregisterInstanceCommand() {
	}
	
	public DeregisterInstanceCommand(String guid) {
		this.guid = guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/**
	 * Checks only for null, so an empty GUID string passes here and reaches GUID.parse.
	 */
	protected boolean isReadyToCallExecute() {
		return (guid != null);
	}
	
	/**
	 * Overridden only to declare DataNotFound, InvalidArgument and InsufficientPrivilege
	 * exceptions to its callers; the body just delegates.
	 */
	public void execute() throws DataNotFoundException, 
	                             InvalidArgumentException,
	                             InsufficientPrivilegeException,
	                             CommandException,
	                             SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget t) throws DataNotFoundException, 
	                                            InvalidArgumentException,
	                                            InsufficientPrivilegeException,
	                                            CommandException,
	                                            SystemException {
		super.execute(t);
	}
	
	@Override
	protected void performExecute() throws CommandException, SystemException {
		RegistrationService m = (RegistrationService)ComponentUtils.getBean("Registry");
		
		try {
			m.deregisterInstance(GUID.parse(guid));
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Bad InstanceID","INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		}
	}

	/**
	 * Returns false because there is no result field; this class does not override copyResult.
	 */
	protected boolean hasReturnResult() {
		return false;
	}
	
	public void reset() {
		guid = null;
	}
	
	public String getGuid() {
		return guid;
	}

	@Override
	protected byte getCmdCategory() {
		// Returns category 65, the same as AddPatchCommand and DeregisterComponentCommand.
		return 65;
	}

	/** Unique serial ID. */
	private static final long      serialVersionUID = 2777966127629396929L;
}
