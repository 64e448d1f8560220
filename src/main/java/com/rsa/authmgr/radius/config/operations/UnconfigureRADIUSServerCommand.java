/*
 * Removes the RADIUS server configuration through the administration bean, as a command that
 * returns no result. The command is ready once a server GUID has been set. performExecute hands
 * off to the nested Executive, which calls the bean's unconfigure method with no arguments.
 * Configuration errors are rewrapped as the command-layer exception. reset clears the GUID.
 */
package com.rsa.authmgr.radius.config.operations;

import com.rsa.authmgr.internal.radius.config.operations.RADIUSConfigAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command class to Unconfigure RADIUS Server.
 * 
 *
 */
public class UnconfigureRADIUSServerCommand extends TargetableCommand {

	/**
	 * Null until set and again after reset; any non-null value makes the command ready.
	 */
	private String radiusServerGUID;
	private static final long serialVersionUID = 6578271695004878505L;

	/**
	 * @return the radiusServerGUID
	 */
	public String getRadiusServerGUID() {
		return radiusServerGUID;
	}

	/**
	 * @param radiusServerGUID the radiusServerGUID to set
	 */
	public void setRadiusServerGUID(String radiusServerGUID) {
		this.radiusServerGUID = radiusServerGUID;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute()
	 */
	@Override
	public void execute() throws InvalidConfigurationException,
	CommandException, SystemException {

		super.execute();
	}


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	@Override
	public void execute(CommandTarget ct)
	throws InvalidConfigurationException, CommandException,
	SystemException {
		super.execute(ct);
	}

	@Override
	protected boolean hasReturnResult() {
		// No result, so copyResult has nothing to copy.
		return false;
	}

	@Override
	protected void performExecute() throws InvalidConfigurationException,
	SystemException {

		Executive.performExecute(this);
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Any non-null string counts as ready, including an empty one.
		return (this.radiusServerGUID != null);
	}

	@Override
	public void reset() {
		// Clearing the GUID makes isReadyToCallExecute false until a new one is set.
		this.radiusServerGUID = null;
	}

	private static final class Executive
	{
		static public void performExecute(
				UnconfigureRADIUSServerCommand cmd)
				throws InvalidConfigurationException, SystemException
				{
			// Looked up by name on each execution.
			RADIUSConfigAdministration admin = 
				(RADIUSConfigAdministration) 
			ComponentUtils.getBean("RADIUSConfigAdministration");

			try {
				admin.unconfigureRADIUSServer();
			} catch (com.rsa.common.InvalidConfigurationException invCfgExp) {
				// Rewraps the com.rsa.common configuration exception as the command-layer one,
				// passing the original to its constructor.
				throw new InvalidConfigurationException(invCfgExp);
			} 
		}
	}
}
