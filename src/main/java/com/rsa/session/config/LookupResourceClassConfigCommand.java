/*
 * Looks up a single resource class configuration by its GUID string and converts it to a DTO. Only
 * a non-null GUID is required for readiness. performExecute parses the GUID, calls
 * lookupResourceClassConfig, and converts the result. The DTO is the command's result, and
 * copyResult copies it from another instance of this command. Library exceptions are rewrapped by
 * simple name, and parse failures become InvalidArgumentException with code "INVALID_GUID".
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
import com.rsa.ims.session.ResourceClassConfig;

/**
 * Lookup resource class configuration by GUID.
 */
public class LookupResourceClassConfigCommand extends TargetableCommand
{
	private static final long serialVersionUID = -554927281731409762L;

	/**
	 * Output DTO; it stays null until a successful lookup or copyResult.
	 */
	private ResourceClassConfigDTO resourceClassConfig = null;
	/**
	 * Input GUID string; only its presence is checked before execution.
	 */
	private String guid = null;

	public LookupResourceClassConfigCommand()
	{
		super();
	}

	public LookupResourceClassConfigCommand(String guid)
	{
		super();
		this.guid = guid;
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

	public void execute()
	throws
		InsufficientPrivilegeException,
		DataNotFoundException,
		InvalidArgumentException,
		CommandException,
		SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget cmdTarget)
	throws
		InsufficientPrivilegeException,
		DataNotFoundException,
		InvalidArgumentException,
		CommandException,
		SystemException
	{
		super.execute(cmdTarget);
	}

	public void reset()
	{
		// Clears the input and the result together.
		guid = null;
		resourceClassConfig = null;
	}

	protected boolean isReadyToCallExecute()
	{
		// An empty string passes this check and fails later in GUID.parse.
		if (guid != null)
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
		// Same category value as the other lookup-style commands shown here.
		return 66;
	}

	protected void copyResult(TargetableCommand tc)
	{
		// Copies the reference from tc, which must be a LookupResourceClassConfigCommand or the
		// cast throws.
		this.resourceClassConfig = ((LookupResourceClassConfigCommand) tc).resourceClassConfig;
	}

	protected void performExecute()
	throws
		CommandException,
		SystemException
	{
		try
		{
			// The GUID is parsed before the lookup call, so a malformed string never reaches the
			// administration.
			ResourceClassConfig rcc = SessionConfigUtils.getConfigAdministration().lookupResourceClassConfig(GUID.parse(guid));
			// Conversion happens only after a successful lookup, so if the lookup throws, the
			// earlier result is left in place.
			resourceClassConfig = SessionConfigUtils.convert(rcc);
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
