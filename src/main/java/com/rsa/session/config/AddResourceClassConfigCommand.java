/*
 * Builds a resource class configuration and adds it through the session config administration,
 * keeping the GUID that the add returns. A caller sets the DTO, either through the constructor or
 * the setter, and then calls execute. Both execute overloads only delegate to TargetableCommand.
 * The protected overrides supply a readiness test, the add itself, and a way to copy the resulting
 * GUID from another instance of this command. Each checked exception from com.rsa.common is
 * rethrown as the com.rsa.command.exception class of the same simple name, with the original
 * wrapped inside it.
 */
package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ResourceClassConfig;

/**
 * Add a new resource class configuration.
 */
public class AddResourceClassConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = 4972486241489436725L;

	/**
	 * Input DTO, and the only field that isReadyToCallExecute tests; none of its contents are
	 * checked before conversion.
	 */
	private ResourceClassConfigDTO resourceClassConfig = null;
	/**
	 * Output: the typed GUID of the stored configuration, set by performExecute or copyResult. It
	 * stays null until one of them succeeds.
	 */
	private String guid = null;

	public AddResourceClassConfigCommand()
	{
		super();
	}

	public AddResourceClassConfigCommand(ResourceClassConfigDTO resourceClassConfig)
	{
		super();
		this.resourceClassConfig = resourceClassConfig;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getGuid()
	{
		return this.guid;
	}

	public void setResourceClassConfig(ResourceClassConfigDTO resourceClassConfig)
	{
		this.resourceClassConfig = resourceClassConfig;
	}

	public ResourceClassConfigDTO getResourceClassConfig()
	{
		return this.resourceClassConfig;
	}

	/**
	 * Only delegates; the throws clause names the specific command exceptions that
	 * performExecute's catch blocks can produce.
	 */
	public void execute()
	throws
		com.rsa.command.exception.InsufficientPrivilegeException,
		com.rsa.command.exception.DuplicateDataException,
		com.rsa.command.exception.DataNotFoundException,
		com.rsa.command.exception.InvalidArgumentException,
		com.rsa.command.exception.InvalidConfigurationException,
		CommandException,
		SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget cmdTarget)
	throws
		com.rsa.command.exception.InsufficientPrivilegeException,
		com.rsa.command.exception.DuplicateDataException,
		com.rsa.command.exception.DataNotFoundException,
		com.rsa.command.exception.InvalidArgumentException,
		com.rsa.command.exception.InvalidConfigurationException,
		CommandException,
		SystemException
	{
		super.execute(cmdTarget);
	}

	public void reset()
	{
		// Clears the result as well as the input, so a reused command never reports a GUID from an
		// earlier run.
		guid = null;
		resourceClassConfig = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Only presence is tested; a DTO with every field still at its default passes.
		if (resourceClassConfig != null)
		{
			return true;
		}
		return false;
	}

	protected void copyResult(TargetableCommand tc)
	{
		// The cast throws ClassCastException if tc is any other command type.
		guid = ((AddResourceClassConfigCommand) tc).guid;
	}

	protected void performExecute()
	throws
		CommandException,
		SystemException
	{
		try
		{
			ResourceClassConfig rcc = SessionConfigUtils.convert(resourceClassConfig);
			// The DTO is converted before the add, so a conversion failure stops the call before
			// anything is stored. If the add throws, guid keeps whatever value it held before.
			guid = SessionConfigUtils.getConfigAdministration().addResourceClassConfig(rcc).getTypedGuid();
		}
		catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException(e);
		}
		catch (com.rsa.common.InvalidConfigurationException e)
		{
			throw new InvalidConfigurationException(e);
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException(e);
		}
		catch (com.rsa.common.DuplicateDataException e)
		{
			throw new DuplicateDataException(e);
		}
		catch (com.rsa.common.DataNotFoundException e)
		{
			throw new DataNotFoundException(e);
		}
	}
}
