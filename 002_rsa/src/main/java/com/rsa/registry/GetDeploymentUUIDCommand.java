/*
 * Fetches the registry's deployment UUID as a string. It takes no inputs: execute runs the
 * command, and getDeploymentUUID returns the result afterwards. performExecute passes the work to
 * a private nested Executive class, which looks up RegistrationService by type and stores the
 * value's toString in this command. Service DataNotFound and InsufficientPrivilege exceptions are
 * rethrown in their command-layer forms. copyResult copies the string from another command of the
 * same type, and reset clears it.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

public final class GetDeploymentUUIDCommand  extends TargetableCommand {
	
	public GetDeploymentUUIDCommand() {
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}
	

	public String getDeploymentUUID() {
		return deploymentUUID;
	}
	
	public void setDeploymentUUID(String value) {
		deploymentUUID = value;
	}

	public void reset() {
		deploymentUUID = null;
	}
	
	/**
	 * Holds the result only; it is null until performExecute or copyResult sets it, and again
	 * after reset.
	 */
	private String deploymentUUID;
	
	@Override
	protected void copyResult(TargetableCommand command) {
		// The cast assumes the source command has the same type; only the result string is carried
		// over.
		deploymentUUID = ((GetDeploymentUUIDCommand) command).deploymentUUID;
	}
	
	public void execute()
			throws CommandException, SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget t) 
			throws CommandException, SystemException {
		super.execute(t);
	}
	
	@Override
	protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException {
		// Runs in the static nested Executive, which writes the result directly into this
		// command's private field.
		Executive.performExecute(this);
	}

	private static final class Executive {
		
		private static void performExecute(GetDeploymentUUIDCommand c) 
				throws DataNotFoundException, InsufficientPrivilegeException {
			// The bean is looked up by its class, while the other commands in this package look it
			// up by the name "Registry".
			RegistrationService m = (RegistrationService) ComponentUtils.getBean(RegistrationService.class);
			
			try {
				c.deploymentUUID = m.getDeploymentUUID().toString();
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			}
		}
		
	}

	/** Unique serial ID. */
	private static final long     serialVersionUID = 2060136849590334608L;
}
