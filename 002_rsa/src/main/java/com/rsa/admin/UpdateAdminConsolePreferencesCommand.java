/*
 * Updates the stored console preferences of one principal by handing the parsed principal GUID and
 * the preference DTO array to the PrincipalPreferencesAdministration component.
 * isReadyToCallExecute needs at least one DTO and a non-blank GUID string, and reset clears both
 * fields. Exceptions from com.rsa.common raised during the update are rewrapped as their
 * com.rsa.command.exception counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.PrincipalPreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to update the preferences for UI for specified user. 
 */
public class UpdateAdminConsolePreferencesCommand extends TargetableCommand
{
	static final long			serialVersionUID		= 5092003865264034716L;
	private PrincipalPreferenceDTO[]	principalPreferenceDTOs	= null;
	private String				principalGuid			= null;

	public void execute() throws SystemException, CommandException,
			com.rsa.command.exception.InsufficientPrivilegeException,
			com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidArgumentException
	{
		super.execute();
	}

	public void execute(CommandTarget target) throws SystemException, CommandException,
			com.rsa.command.exception.InsufficientPrivilegeException,
			com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidArgumentException
	{
		super.execute(target);
	}

	protected void performExecute() throws SystemException,
			com.rsa.command.exception.InsufficientPrivilegeException,
			com.rsa.command.exception.DataNotFoundException, com.rsa.command.exception.InvalidArgumentException
	{
		PrincipalPreferencesAdministration singleton = (PrincipalPreferencesAdministration) ComponentUtils
				.getBean("PrincipalPreferencesAdmin");

		try
		{
			// The GUID string is parsed inline, so a string of unknown GUID type surfaces as
			// InvalidArgumentException with code INVALID_GUID. The DTO array is passed as the
			// field's own reference.
			singleton.update(GUID.parse(principalGuid), principalPreferenceDTOs);
		} catch (com.rsa.common.DataNotFoundException e)
		{
			throw new com.rsa.command.exception.DataNotFoundException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e)
		{
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e)
		{
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		} catch (GUID.UnknownGUIDTypeException e)
		{
			throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		}
	}

	/**
	 * @return String
	 */
	public String getPrincipalGuid()
	{
		return principalGuid;
	}

	/**
	 * @return PrincipalPreferenceDTO[]
	 */
	public PrincipalPreferenceDTO[] getPrincipalPreferenceDTOs()
	{
		return principalPreferenceDTOs;
	}

	/**
	 * @param principalGuid
	 */
	public void setPrincipalGuid(String principalGuid)
	{
		this.principalGuid = principalGuid;
	}

	/**
	 * @param principalPreferenceDTOs
	 */
	public void setPrincipalPreferenceDTOs(PrincipalPreferenceDTO[] principalPreferenceDTOs)
	{
		this.principalPreferenceDTOs = principalPreferenceDTOs;
	}

	protected boolean hasReturnResult()
	{
		return false;
	}

	protected boolean isReadyToCallExecute()
	{
		// Each failing check returns false, in this order: null DTO array, empty DTO array, null
		// GUID, blank GUID. For example, a GUID of three spaces trims to an empty string, so the
		// command is not ready. The DTOs' contents are not inspected here.
		if (principalPreferenceDTOs == null)
			return false;
		if (principalPreferenceDTOs.length < 1)
			return false;
		if (principalGuid == null)
			return false;
		if (principalGuid.trim().equals(""))
			return false;
		return true;
	}

	public void reset()
	{
		principalGuid = null;
		principalPreferenceDTOs = null;
	}
}
