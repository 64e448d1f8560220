/*
 * Deletes a batch of resource class configurations named by GUID strings. The caller sets guids
 * and calls execute. performExecute converts the strings with GUID.toGuidArray and passes the
 * array to the ConfigAdministration from SessionConfigUtils, returning nothing. Privilege,
 * argument and not-found errors are rethrown as command-layer exceptions. A string that cannot be
 * parsed as a GUID becomes an InvalidArgumentException keyed INVALID_GUID.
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

public class DeleteResourceClassConfigCommand extends TargetableCommand
{

    private static final long serialVersionUID = 3596459004038221084L;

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
		return guids;
	}

    public void execute() throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget target) throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException, CommandException, SystemException
	{
		super.execute(target);
	}

	public void reset()
	{
		this.guids = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Only null is rejected. An empty array passes and reaches toGuidArray as it is.
		return guids != null;
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	protected void performExecute() throws CommandException, SystemException
	{
		try
		{
			// The local array shadows the string field. Conversion finishes before
			// deleteResourceClassConfigs is called, so if it throws, that call is never made.
			GUID[] guids = GUID.toGuidArray(this.guids);
			SessionConfigUtils.getConfigAdministration().deleteResourceClassConfigs(guids);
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
			// The INVALID_GUID key with no message arguments, the same mapping the other
			// configuration commands use.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", (Object[]) null);
		}
	}

}
