/*
 * Deletes resource class configurations named by an array of GUID strings, passing them to the
 * administration in a single call. The command counts as ready once the array is non-null. It
 * returns no result, so there is no output field and no copyResult. Library exceptions are
 * rewrapped by simple name, and GUID parse failures become InvalidArgumentException with code
 * "INVALID_GUID".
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

/**
 * Delete resource class configuration(s) associated with the specified GUID(s).
 */
public class DeleteResourceClassConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = 3596459004038221084L;

	/**
	 * Input only. An empty array still counts as ready, and individual null entries are not
	 * checked here.
	 */
	private String[] guids = null;

	public DeleteResourceClassConfigCommand()
	{
		super();
	}

	public DeleteResourceClassConfigCommand(String[] guids)
	{
		super();
		this.guids = guids;
	}

	public void setGuids(String[] guids)
	{
		this.guids = guids;
	}

	public String[] getGuids()
	{
		return this.guids;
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
		guids = null;
	}

	protected boolean isReadyToCallExecute()
	{
		if (guids != null)
		{
			return true;
		}
		return false;
	}

	protected boolean hasReturnResult() {
		// No output field exists, so nothing needs copying after execution.
		return false;
	}

	protected void performExecute()
	throws
		CommandException,
		SystemException
	{
		try
		{
			// Every string is converted before the delete call, so one unparseable entry, for
			// example the second of three, stops the call before any deletion is requested.
			GUID[] delGuids = GUID.toGuidArray(guids);
			SessionConfigUtils.getConfigAdministration().deleteResourceClassConfigs(delGuids);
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
