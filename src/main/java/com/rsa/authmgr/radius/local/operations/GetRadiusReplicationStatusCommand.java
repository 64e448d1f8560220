/*
 * Command that asks whether replication is enabled for one RADIUS component on a server. The
 * caller sets the component, runs the command, then reads isEnabled. The nested Executive fetches
 * the RadiusServerCertAdministration bean by name and stores the answer of
 * isReplicationEnabledForThisComponent in enabled. copyResult copies that flag from another
 * instance of this command, the one that did the work, into this one.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.authmgr.internal.radius.local.operations.RadiusServerCertAdministration;
import com.rsa.authmgr.radius.local.operations.common.RemoteRadiusCommandBase;
import com.rsa.authmgr.radius.local.operations.dto.RadiusReplicationComponents;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class GetRadiusReplicationStatusCommand extends RemoteRadiusCommandBase
{
	private static final long serialVersionUID = 908890098338440654L;
	
	private RadiusReplicationComponents radiusComponent;
	/**
	 * Output, not input: any value set before execution is replaced by the server's answer.
	 */
	private boolean enabled;

	@Override
	public void execute() throws CommandException, SystemException
	{
		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws CommandException, SystemException
	{
		super.execute(ct);
	}

	@Override
	protected boolean hasReturnResult()
	{
		return true;
	}

	@Override
	protected void performExecute() throws InvalidArgumentException, DataNotFoundException
	{
		Executive.performExecute(this);
	}

	@Override
	protected void copyResult(TargetableCommand tc) {

		// The cast assumes tc is the same command type; anything else throws ClassCastException.
		// Only enabled is copied, and radiusComponent stays as the caller set it.
		GetRadiusReplicationStatusCommand result = (GetRadiusReplicationStatusCommand) tc;
		enabled = result.isEnabled();
	}
	
	@Override
	protected boolean isReadyToCallExecute() 
	{
		if (!super.isReadyToCallExecute())
			return false;
		if (radiusComponent == null)
			return false;

		return true;
	}

	@Override
	public void reset()
	{
		// Only these two fields are cleared here; the base reset is not invoked.
		enabled = false;
		radiusComponent = null;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public RadiusReplicationComponents getRadiusComponent()
	{
		return radiusComponent;
	}

	public void setRadiusComponent(RadiusReplicationComponents radiusComponent)
	{
		this.radiusComponent = radiusComponent;
	}

	private static final class Executive
	{
		public static void performExecute(GetRadiusReplicationStatusCommand cmd)
			throws InvalidArgumentException, DataNotFoundException
		{
			RadiusServerCertAdministration admin = 
				(RadiusServerCertAdministration) ComponentUtils.getBean("RadiusServerCertAdministration");
			try
			{
				// The parsed server id and the component select the lookup. The boolean is written
				// straight into the field that isEnabled and copyResult read.
				cmd.enabled = admin.isReplicationEnabledForThisComponent(
							CmdValidatorUtil.guidParse(cmd.getServerId(), "RADIUS Server"),
							cmd.radiusComponent);
			}
			catch (com.rsa.common.InvalidArgumentException e)
			{
				throw new InvalidArgumentException(e);
			}
			catch (com.rsa.common.DataNotFoundException e)
			{
				throw new DataNotFoundException(e);
			}
		}
	}
}
