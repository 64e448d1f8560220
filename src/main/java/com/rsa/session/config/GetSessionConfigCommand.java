/*
 * Fetches the session configuration for a session instance and returns it as a DTO. The instance
 * GUID string is the only input, and only null is rejected before execution. performExecute parses
 * the instance, calls the administration's search with 10 as the second argument, takes the first
 * element of the returned array, and converts it. The converted DTO is the result, and copyResult
 * copies it from another instance. Library exceptions are rewrapped by simple name, and parse
 * failures become InvalidArgumentException with code "INVALID_GUID".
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
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.SessionConfig;

/**
 * Return the session configuration in use by the given session instance.
 */
public class GetSessionConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = 3790913896819502115L;

	private String instance = null;
	/**
	 * Output DTO, filled by performExecute or copyResult. It stays null before either has run.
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

	@NullValidator
	public String getInstance()
	{
		return this.instance;
	}

	public void setConfig(SessionConfigDTO config)
	{
		this.config = config;
	}

	public SessionConfigDTO getConfig()
	{
		return this.config;
	}

	public void execute()
	throws
		com.rsa.command.exception.InsufficientPrivilegeException,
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
		// Clears both the input and the previous result.
		instance = null;
		config = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Only null is rejected; an empty string passes and then fails in GUID.parse with
		// INVALID_GUID.
		if (instance != null)
		{
			// pre-condition passed
			return true;
		}
		else
		{
			return false;
		}
	}

	protected byte getCmdCategory()
	{
		// Returns the same category value as the two lookup commands.
		return 66;
	}

	protected void copyResult(TargetableCommand tc)
	{
		// Shares the other command's DTO reference rather than building a new DTO; the cast
		// requires tc to be a GetSessionConfigCommand.
		this.config = ((GetSessionConfigCommand) tc).config;
	}

	protected void performExecute()
	throws
		CommandException,
		SystemException
	{
		 try
		 {
			ConfigAdministration ca = SessionConfigUtils.getConfigAdministration();
		 	// Only element 0 of the search result is used, and any further elements are ignored.
		 	SessionConfig sc = ca.search(GUID.parse(instance), 10)[0];
			config = SessionConfigUtils.convert(sc);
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
		catch (com.rsa.common.GUID.UnknownGUIDTypeException e)
		{
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", null);
		}
	}
}
