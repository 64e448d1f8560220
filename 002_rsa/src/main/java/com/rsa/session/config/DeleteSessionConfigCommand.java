/*
 * Deletes one session configuration, identified by its own GUID, from a configuration instance,
 * which is also given as a GUID string. The caller sets instance and guid and calls execute.
 * performExecute parses both strings and calls delete on the ConfigAdministration from
 * SessionConfigUtils. There is no result to copy back. Privilege, argument and not-found errors
 * from the common layer are rewrapped, and a parse failure of either string becomes an
 * InvalidArgumentException keyed INVALID_GUID.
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

public class DeleteSessionConfigCommand extends TargetableCommand
{

    private static final long serialVersionUID = 3596459004038221084L;

	/**
	 * Both fields are GUID strings, parsed only when the command runs.
	 */
	private String instance = null;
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
		return instance;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getGuid()
	{
		return guid;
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
		this.instance = null;
		this.guid = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// Both strings must be non-null and non-empty, so an empty value fails here rather than in
		// GUID.parse.
		return ((instance != null) && !"".equals(instance)) && (guid != null && !"".equals(guid));
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	protected void performExecute() throws CommandException, SystemException
	{
		try
		{
			// Java evaluates arguments left to right, so instance is parsed first. If both strings
			// are malformed, the reported message comes from instance.
			SessionConfigUtils.getConfigAdministration().delete(GUID.parse(instance),
					GUID.parse(guid));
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
			// Either malformed string maps to the same INVALID_GUID error. The message text tells
			// which one failed.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", (Object[]) null);
		}
	}

}
