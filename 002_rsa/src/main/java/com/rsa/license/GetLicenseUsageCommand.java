/*
 * Command that asks the license service for usage reports and keeps them as DTO arrays built by
 * the converter. The caller may set cachedUsage before running it, and that value goes unchanged
 * to the service call. The converted result is kept in usage, which copyResult carries over from a
 * result command.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseService;

public final class GetLicenseUsageCommand extends TargetableCommand
{
	private static final long serialVersionUID = -8895103369824883355L;
	private LicenseReportDTO[] usage = null;
	private boolean cachedUsage = false;

	protected byte getTxOption()
	{
		return 0;
	}

	protected byte getCmdCategory()
	{
		return 66;
	}

	public void execute() throws InsufficientPrivilegeException, CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget oTarget) throws InsufficientPrivilegeException, CommandException, SystemException
	{
		super.execute(oTarget);
	}

	protected void performExecute() throws CommandException, SystemException
	{
		LicenseService service = (LicenseService) ComponentUtils.getBean("LicenseService");
		try
		{
			// A privilege error from the service layer is rethrown as the command-layer exception
			// of the same name, wrapping the original.
			usage = Converter.convert(service.getLicenseUsage(cachedUsage));
		}
		catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException(e);
		}
	}

	protected void copyResult(TargetableCommand oResult) throws SystemException
	{
		usage = ((GetLicenseUsageCommand) oResult).usage;
	}

	/**
	 * Clears both the result and the cache flag, so a reused command asks with cachedUsage false
	 * unless the flag is set again.
	 */
	public void reset()
	{
		usage = null;
		cachedUsage = false;
	}

	public LicenseReportDTO[] getUsage()
	{
		return usage;
	}

	public void setUsage(LicenseReportDTO[] usage)
	{
		this.usage = usage;
	}

	public boolean isCachedUsage()
	{
		return cachedUsage;
	}

	public void setCachedUsage(boolean cachedUsage)
	{
		this.cachedUsage = cachedUsage;
	}
}
