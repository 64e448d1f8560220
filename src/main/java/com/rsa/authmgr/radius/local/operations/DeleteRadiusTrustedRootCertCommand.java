/*
 * Command that removes one trusted root certificate, identified by id, from a RADIUS server. It
 * runs like the add command: readiness needs the base checks and a non-empty id. performExecute
 * delegates to the nested Executive, which looks up the RadiusTrustedCertAdministration bean by
 * name and calls delete. Library argument and not-found exceptions are translated into command
 * exceptions.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.authmgr.internal.radius.local.operations.RadiusTrustedCertAdministration;
import com.rsa.authmgr.radius.local.operations.common.RemoteRadiusCommandBase;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class DeleteRadiusTrustedRootCertCommand extends RemoteRadiusCommandBase
{
	private static final long serialVersionUID = -7286746684336399160L;
	
	/**
	 * Identifier of the certificate to delete; it is passed to delete as given, without parsing.
	 */
	private String id;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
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
	protected void performExecute() throws InvalidArgumentException, DataNotFoundException
	{
		Executive.performExecute(this);
	}
	
	@Override
	protected boolean isReadyToCallExecute() 
	{
		if (!super.isReadyToCallExecute())
			return false;
		// StringUtils.isEmpty rejects both null and "", so either one keeps the command from
		// running.
		if (StringUtils.isEmpty(id))
			return false;
		
		return true;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		id = null;
	}

	private static final class Executive
	{
		public static void performExecute(DeleteRadiusTrustedRootCertCommand cmd) throws InvalidArgumentException, DataNotFoundException
		{
			RadiusTrustedCertAdministration admin = 
				(RadiusTrustedCertAdministration) ComponentUtils.getBean("RadiusTrustedCertAdministration");
			try
			{
				// Only the server id goes through guidParse; the certificate id stays a plain
				// string.
				admin.delete(CmdValidatorUtil.guidParse(cmd.getServerId(), "RADIUS Server"), cmd.id);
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
