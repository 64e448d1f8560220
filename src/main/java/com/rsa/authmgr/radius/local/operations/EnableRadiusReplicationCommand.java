/*
 * Command that switches replication on or off for one RADIUS component on a given server. The
 * caller chooses the component and the enabled flag, then runs the command; readiness requires the
 * base checks and a non-null component. The nested Executive fetches the
 * RadiusServerCertAdministration bean by name and calls setReplicationForThisComponent with the
 * parsed server id, the component and the flag. Library argument and not-found exceptions are
 * rethrown as command exceptions.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.authmgr.internal.radius.local.operations.RadiusServerCertAdministration;
import com.rsa.authmgr.radius.local.operations.common.RemoteRadiusCommandBase;
import com.rsa.authmgr.radius.local.operations.dto.RadiusReplicationComponents;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class EnableRadiusReplicationCommand extends RemoteRadiusCommandBase
{
	private static final long serialVersionUID = -7440137400458325906L;

	private RadiusReplicationComponents radiusComponent;
	/**
	 * Defaults to true, so a caller that never calls setEnabled turns replication on.
	 */
	private boolean enabled = true;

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

	@Override
	protected void performExecute() throws InvalidArgumentException, DataNotFoundException
	{
		Executive.performExecute(this);
	}

	@Override
	public void reset()
	{
		// Only the component is cleared. enabled keeps its last value, so a reused command that
		// was set to false stays false.
		super.reset();

		radiusComponent = null;
	}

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
		return false;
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

	private static final class Executive
	{
		public static void performExecute(EnableRadiusReplicationCommand cmd)
			throws InvalidArgumentException, DataNotFoundException
		{
			RadiusServerCertAdministration admin = 
				(RadiusServerCertAdministration) ComponentUtils.getBean("RadiusServerCertAdministration");
			try
			{
				admin.setReplicationForThisComponent(
					CmdValidatorUtil.guidParse(cmd.getServerId(), "RADIUS Server"), cmd.getRadiusComponent(), cmd.isEnabled());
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
