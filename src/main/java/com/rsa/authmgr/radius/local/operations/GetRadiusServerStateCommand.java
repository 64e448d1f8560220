/*
 * Command that reports the run state of the local RADIUS server. The nested Executive gets
 * LocalRadiusServerController by type, reads its state and converts it to this class's own
 * ServerState enum. copyResult copies that state from the executing instance into this one. An
 * InvalidConfigurationException from the controller is rethrown as the command-layer version.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.radius.local.operations.LocalRadiusServerController;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class GetRadiusServerStateCommand extends TargetableCommand
{
	private static final long serialVersionUID = -1474684816132406323L;

	/**
	 * Must keep the same constant names as LocalRadiusServerController.ServerState, because
	 * conversion is done by name.
	 */
	public enum ServerState
	{
		STARTING,
		RUNNING,
		STOPPING,
		STOPPED,
		UNRECOVERABLE_ERROR
	}

	private ServerState serverState;

	@Override
	public void execute() throws InvalidConfigurationException, CommandException, SystemException
	{
		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws InvalidConfigurationException, CommandException, SystemException
	{
		super.execute(ct);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException
	{
		Executive.performExecute(this);
	}

	@Override
	public void reset()
	{
		serverState = null;
	}

	@Override
	protected void copyResult(TargetableCommand tc)
	{
		GetRadiusServerStateCommand result = (GetRadiusServerStateCommand)tc;
		serverState = result.getServerState();
	}

	public ServerState getServerState()
	{
		return serverState;
	}

	public void setServerState(ServerState serverState)
	{
		this.serverState = serverState;
	}

	private static final class Executive
	{
		public static void performExecute(GetRadiusServerStateCommand cmd) throws CommandException, SystemException
		{
			LocalRadiusServerController serverControl = ComponentUtils.getBean(LocalRadiusServerController.class);
			try
			{
				cmd.setServerState(convertToCmdState(serverControl.getServerState()));
			}
			catch (com.rsa.common.InvalidConfigurationException e)
			{
				throw new InvalidConfigurationException(e);
			}
		}

		private static ServerState convertToCmdState(LocalRadiusServerController.ServerState serverState)
		{
			// valueOf on the name maps, for example, the controller's RUNNING to this RUNNING. A
			// name missing here throws IllegalArgumentException, and a null state from the
			// controller throws NullPointerException.
			return ServerState.valueOf(serverState.name());
		}
	}
}
