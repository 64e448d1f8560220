/*
 * Adds a session configuration under a session instance, where the instance is given as a GUID
 * string, and records the GUID that the add returns. The instance must be a non-empty string and
 * the DTO must be non-null before the command counts as ready. performExecute gets the
 * administration object, converts the DTO, parses the instance, and calls add. Checked library
 * exceptions are rewrapped as command exceptions of the same simple name. A GUID that cannot be
 * parsed becomes an InvalidArgumentException with code "INVALID_GUID".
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
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.SessionConfig;

/**
 * Add a new configuration.
 */
public class AddSessionConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = 4972486241489436725L;

	/**
	 * Instance GUID in string form; its format is only checked when GUID.parse runs inside
	 * performExecute.
	 */
	private String instance = null;
	private SessionConfigDTO sessionConfig = null;
	/**
	 * Output GUID; null until a successful execute or copyResult.
	 */
	private String guid = null;

	public AddSessionConfigCommand()
	{
		super();
	}

	public AddSessionConfigCommand(String instance, SessionConfigDTO sessionConfig)
	{
		super();
		this.instance = instance;
		this.sessionConfig = sessionConfig;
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
		// All three fields are cleared, so neither input nor result survives into the next use.
		instance = null;
		guid = null;
		sessionConfig = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Rejects both null and the empty string. Any other string passes here, and a malformed
		// one such as "abc" fails later in GUID.parse.
		if (instance == null || "".equals(instance) || sessionConfig == null)
		{
			// pre-condition failed
			return false;
		}
		else
		{
			return true;
		}
	}

	protected void copyResult(TargetableCommand tc)
	{
		// The cast throws ClassCastException if tc is not an AddSessionConfigCommand.
		guid = ((AddSessionConfigCommand) tc).guid;
	}

	protected void performExecute()
	throws
		CommandException,
		SystemException
	{
		try
		{
			ConfigAdministration ca = SessionConfigUtils.getConfigAdministration();
			SessionConfig sc = SessionConfigUtils.convert(sessionConfig);
			// GUID.parse runs as an argument before add is invoked, so a bad instance string means
			// nothing is added and guid is left unchanged.
			guid = ca.add(GUID.parse(instance), sc).getTypedGuid();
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
		catch (com.rsa.common.GUID.UnknownGUIDTypeException e)
		{
			// Parse failures are reported as an invalid argument: the parser's message, the code
			// "INVALID_GUID", and null as the third argument.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", null);
		}
	}
}
