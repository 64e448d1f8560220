/*
 * Fetches the session configuration of one configuration instance and returns it as a
 * SessionConfigDTO. The caller sets instance, a GUID string, and calls execute. performExecute
 * parses it, asks the ConfigAdministration from SessionConfigUtils to search, converts the first
 * SessionConfig found, and stores it in config. copyResult passes config to another instance.
 * Common-layer privilege, argument and not-found errors are rewrapped, and an unparseable instance
 * becomes an InvalidArgumentException keyed INVALID_GUID.
 */
package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.session.SessionConfig;

public class GetSessionConfigCommand extends TargetableCommand
{
    private static final long serialVersionUID = 3790913896819502115L;

	private String instance = null;
	/**
	 * Output only; it holds the converted configuration after a run.
	 */
	private SessionConfigDTO config = null;

	public GetSessionConfigCommand()
	{
		super();
	}

	public GetSessionConfigCommand(String instance)
	{
		super();
		this.instance = instance;
	}

	public void setInstance(String instance)
	{
		this.instance = instance;
	}

	public String getInstance()
	{
		return instance;
	}

	public void setConfig(SessionConfigDTO config)
	{
		this.config = config;
	}

	public SessionConfigDTO getConfig()
	{
		return config;
	}

    public void execute() throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, InvalidConfigurationException, CommandException,
			SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target) throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException, InvalidConfigurationException,
			CommandException, SystemException
	{
		super.execute(target);
	}

	protected byte getCmdCategory()
	{
		// Returns 66, unlike the 65 used by the session search and attribute commands.
		return 66;
	}

	public void reset()
	{
		this.instance = null;
		this.config = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Only null is rejected here. An empty string is left for GUID.parse to judge.
		return instance != null;
	}

	protected void copyResult(TargetableCommand command)
	{
		// Only config is copied. instance is input the other command already shares.
		this.config = ((GetSessionConfigCommand) command).config;
	}

	protected void performExecute() throws CommandException, SystemException
	{
		try
		{
			// search receives the parsed instance GUID and the value 10. Only element 0 of the
			// returned array is kept.
			SessionConfig sessionConfig = SessionConfigUtils.getConfigAdministration().search(
					GUID.parse(instance), 10)[0];
			// convert turns the session-layer SessionConfig into the DTO that callers read through
			// getConfig.
			this.config = SessionConfigUtils.convert(sessionConfig);
		}
		catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new InsufficientPrivilegeException(e);
		}
		catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new InvalidArgumentException(e);
		}
		catch (com.rsa.common.DataNotFoundException e)
		{
			throw new DataNotFoundException(e);
		}
		catch (GUID.UnknownGUIDTypeException e)
		{
			// A malformed instance string becomes the INVALID_GUID InvalidArgumentException,
			// carrying the parser's message.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", (Object[]) null);
		}
	}

}
