/*
 * Command that adds a trusted root certificate to one RADIUS server. The caller sets the server id
 * through the base class and the certificate DTO here, and isReadyToCallExecute requires both
 * before execution. performExecute hands off to the nested Executive, which fetches the
 * RadiusTrustedCertAdministration bean by name and calls add. Library-level argument and not-found
 * exceptions are rethrown as their command-layer counterparts.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.authmgr.internal.radius.local.operations.RadiusTrustedCertAdministration;
import com.rsa.authmgr.radius.local.operations.common.RemoteRadiusCommandBase;
import com.rsa.authmgr.radius.local.operations.dto.AddTrustedRootCertDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class AddRadiusTrustedRootCertCommand extends RemoteRadiusCommandBase
{
	private static final long serialVersionUID = -7286746684336399160L;
	private AddTrustedRootCertDTO rootCertificate;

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
	
	/**
	 * Ready only when the base-class checks pass and a certificate has been supplied; a null DTO
	 * blocks execution.
	 */
	@Override
	protected boolean isReadyToCallExecute() 
	{
		if (!super.isReadyToCallExecute())
			return false;
		if (rootCertificate == null)
			return false;

		return true;
	}
	
	@Override
	public void reset()
	{
		super.reset();
		rootCertificate = null;
	}


	public AddTrustedRootCertDTO getRootCertificate()
	{
		return rootCertificate;
	}
	public void setRootCertificate(AddTrustedRootCertDTO rootCertificate)
	{
		this.rootCertificate = rootCertificate;
	}

	private static final class Executive
	{
		public static void performExecute(AddRadiusTrustedRootCertCommand cmd) throws InvalidArgumentException, DataNotFoundException
		{
			RadiusTrustedCertAdministration admin = 
				(RadiusTrustedCertAdministration) ComponentUtils.getBean("RadiusTrustedCertAdministration");
			try
			{
				// The server id is parsed by CmdValidatorUtil.guidParse, with "RADIUS Server" as
				// the label for that argument; the DTO is passed as it is.
				admin.add(CmdValidatorUtil.guidParse(cmd.getServerId(), "RADIUS Server"), cmd.rootCertificate);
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
