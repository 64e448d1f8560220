/*
 * Deletes one session configuration, named by its GUID, from a session instance that is also given
 * as a GUID string. Both strings must be non-null and non-empty before the command counts as
 * ready. Both are parsed inside performExecute and passed to the administration's delete. The
 * command has no return value. Library exceptions are rewrapped by simple name, and parse failures
 * become InvalidArgumentException with code "INVALID_GUID".
 */
package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ConfigAdministration;

/**
 * Delete the configuration associated with the specified GUID.
 */
public class DeleteSessionConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = 3596459004038221084L;

	/**
	 * Instance GUID string, parsed only at execution.
	 */
	private String instance = null;
	/**
	 * GUID string of the configuration to remove, also parsed only at execution.
	 */
	private String guid = null;

	public DeleteSessionConfigCommand()
	{
		super();
	}

	public DeleteSessionConfigCommand(String instance, String guid)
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

	public void execute()
	throws
		com.rsa.command.exception.InsufficientPrivilegeException,
		com.rsa.command.exception.DataNotFoundException,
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
		com.rsa.command.exception.InvalidArgumentException,
		CommandException,
		SystemException
	{
		super.execute(cmdTarget);
	}

	public void reset()
	{
		// Clears both inputs; there is no result field to clear.
		instance = null;
		guid = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Null and empty are both rejected for each string. Any other text passes and is validated
		// only by GUID.parse.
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

	protected boolean hasReturnResult() {
		// The command yields nothing, so it does not override copyResult.
		return false;
	}

	protected void performExecute()
	throws
		CommandException,
		SystemException
	{
		try
		{
			ConfigAdministration ca = SessionConfigUtils.getConfigAdministration();
			// Java evaluates arguments left to right, so instance is parsed first. When both
			// strings are malformed, the reported INVALID_GUID message comes from the instance.
			ca.delete(GUID.parse(instance), GUID.parse(guid));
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
