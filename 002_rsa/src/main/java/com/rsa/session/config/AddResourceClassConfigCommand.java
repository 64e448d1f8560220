/*
 * Adds one resource class configuration and reports the identifier the configuration store gives
 * it. The caller supplies a ResourceClassConfigDTO, calls execute, and reads guid afterwards.
 * performExecute converts the DTO into the session layer's ResourceClassConfig through
 * SessionConfigUtils and passes it to the ConfigAdministration obtained from the same helper. It
 * then keeps the typed GUID of the returned object. Each of the five common-layer exceptions is
 * rethrown as the command-layer exception of the same name listed on execute.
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

public class AddResourceClassConfigCommand extends TargetableCommand
{

    private static final long serialVersionUID = 4972486241489436725L;

	/**
	 * This DTO is the input. guid below is the output and plays no part in readiness.
	 */
	private ResourceClassConfigDTO resourceClassConfig = null;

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
		return guid;
	}

	public void setResourceClassConfig(ResourceClassConfigDTO resourceClassConfig)
	{
		this.resourceClassConfig = resourceClassConfig;
	}

	public ResourceClassConfigDTO getResourceClassConfig()
	{
		return resourceClassConfig;
	}

    public void execute() throws InsufficientPrivilegeException, DuplicateDataException,
			DataNotFoundException, InvalidArgumentException, InvalidConfigurationException,
			CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target) throws InsufficientPrivilegeException,
			DuplicateDataException, DataNotFoundException, InvalidArgumentException,
			InvalidConfigurationException, CommandException, SystemException
	{
		super.execute(target);
	}

	public void reset()
	{
		this.guid = null;
		this.resourceClassConfig = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Only the DTO is required. guid stays null until a run succeeds.
		return resourceClassConfig != null;
	}

	protected void copyResult(TargetableCommand command)
	{
		// Only guid is copied. The DTO keeps whatever this instance already held.
		this.guid = ((AddResourceClassConfigCommand) command).guid;
	}

	protected void performExecute() throws CommandException, SystemException
	{
		try
		{
			ResourceClassConfig config = SessionConfigUtils.convert(resourceClassConfig);
			// config is reassigned to the object the store returns, because that object carries
			// the typed GUID read next.
			config = SessionConfigUtils.getConfigAdministration().addResourceClassConfig(config);

			// guid is assigned only after addResourceClassConfig returns, so it stays unchanged if
			// any step above throws.
			this.guid = config.getTypedGuid();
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
