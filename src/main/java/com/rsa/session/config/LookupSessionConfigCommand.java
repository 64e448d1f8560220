/*
 * Looks up one session configuration by its GUID within a session instance and converts it to a
 * DTO. Both GUID strings must be non-null and non-empty before the command counts as ready.
 * performExecute parses both, calls lookup, and converts the result. The DTO is the result, and
 * copyResult copies it across. Library exceptions are rewrapped by simple name, and parse failures
 * become InvalidArgumentException with code "INVALID_GUID".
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
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.SessionConfig;

/**
 * Return the configuration with the given GUID.
 */
public class LookupSessionConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = -554927281731409762L;

	/**
	 * Instance GUID string, parsed at execution.
	 */
	private String instance = null;
	/**
	 * Output DTO; it stays null until a successful lookup or copyResult.
	 */
	private SessionConfigDTO sessionConfig = null;
	/**
	 * GUID string of the configuration to look up.
	 */
	private String guid = null;

	public LookupSessionConfigCommand()
	{
		super();
	}

	public LookupSessionConfigCommand(String instance, String guid)
	{
		super();
		this.instance = instance;
		this.guid = guid;
	}

	public void setInstance(String instance)
	{
		this.instance = instance;
	}

	public String getInstance()
	{
		return this.instance;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getGuid()
	{
		return this.guid;
	}

	public void setSessionConfig(SessionConfigDTO sessionConfig)
	{
		this.sessionConfig = sessionConfig;
	}

	public SessionConfigDTO getSessionConfig()
	{
		return this.sessionConfig;
	}

	public void execute()
	throws
		com.rsa.command.exception.InsufficientPrivilegeException,
		com.rsa.command.exception.DataNotFoundException,
		com.rsa.command.exception.InvalidConfigurationException,
		com.rsa.command.exception.InvalidArgumentException,
		CommandException,
		SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget cmdTarget)
	throws
		com.rsa.command.exception.InsufficientPrivilegeException,
		com.rsa.command.exception.DataNotFoundException,
		com.rsa.command.exception.InvalidConfigurationException,
		com.rsa.command.exception.InvalidArgumentException,
		CommandException,
		SystemException
	{
		super.execute(cmdTarget);
	}

	public void reset()
	{
		// Clears both inputs and the previous result.
		instance = null;
		guid = null;
		sessionConfig = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Each string must be non-null and non-empty; format is checked only by GUID.parse.
		if (instance == null || "".equals(instance) || guid == null || "".equals(guid))
		{
			// pre-condition failed
			return false;
		}
		else
		{
			return true;
		}
	}

	protected byte getCmdCategory()
	{
		// Same category value as the other two lookup-style commands.
		return 66;
	}

	protected void copyResult(TargetableCommand tc)
	{
		// The cast requires tc to be a LookupSessionConfigCommand; the DTO reference is shared,
		// not copied.
		this.sessionConfig = ((LookupSessionConfigCommand) tc).sessionConfig;
	}

	protected void performExecute()
	throws
		CommandException,
		SystemException
	{
		try
		{
			ConfigAdministration ca = SessionConfigUtils.getConfigAdministration();
			// Arguments are parsed left to right, so a malformed instance is reported before a
			// malformed guid.
			SessionConfig sc = ca.lookup(GUID.parse(instance), GUID.parse(guid));
			sessionConfig = SessionConfigUtils.convert(sc);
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
