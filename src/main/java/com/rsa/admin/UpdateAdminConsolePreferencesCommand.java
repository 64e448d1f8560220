/*
 * Updates a principal's admin console preferences from an array of preference DTOs. The caller
 * sets the principal GUID and the DTO array, then runs execute, which forwards to
 * TargetableCommand. isReadyToCallExecute rejects a missing or empty array and a missing or blank
 * GUID. performExecute parses the GUID and hands both values to the preferences bean in one update
 * call, rethrowing its failures as command exceptions.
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
 * Command to update a principal's admin console preferences.
 */
public class UpdateAdminConsolePreferencesCommand extends TargetableCommand 
{
	static final long serialVersionUID = 5092003865264034716L;

	// properties
	private PrincipalPreferenceDTO[] principalPreferenceDTOs = null;
	private String principalGuid = null;
	

	public UpdateAdminConsolePreferencesCommand() 
	{
		super();
	}
	
	public void execute() 
	throws SystemException, CommandException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		super.execute();
	}

	public void execute(CommandTarget target) 
	throws SystemException, CommandException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		super.execute(target);
	}

	protected void performExecute()
	throws SystemException, InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
		// The bean is looked up under the name PrincipalPreferencesAdmin, which is not the same as
		// the interface name it is cast to.
		PrincipalPreferencesAdministration biz = (PrincipalPreferencesAdministration) ComponentUtils.getBean("PrincipalPreferencesAdmin");
		try {
			// The GUID is parsed inline, so an unparsable value surfaces as
			// UnknownGUIDTypeException and is reported as INVALID_GUID before update is reached.
			biz.update(GUID.parse(principalGuid), principalPreferenceDTOs);
		} catch (com.rsa.common.DataNotFoundException dnf) {
		
			throw new DataNotFoundException(dnf);
		
		} catch (com.rsa.common.InsufficientPrivilegeException ip) {
		
			throw new InsufficientPrivilegeException(ip);
		
		} catch (com.rsa.common.InvalidArgumentException ia) {
		
			throw new InvalidArgumentException(ia);
		
		} catch (GUID.UnknownGUIDTypeException ugex) {
		
			throw new InvalidArgumentException(ugex.getMessage(),"INVALID_GUID");
		
		}
				
	}

	public String getPrincipalGuid() {
		return principalGuid;
	}

	/**
	 * @param principalGuid The principalGuid to set.
	 */
	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}


	/**
	 * @return Returns the principalPreferenceDTOs.
	 */
	public PrincipalPreferenceDTO[] getPrincipalPreferenceDTOs() {
		return principalPreferenceDTOs;
	}

	/**
	 * @param preferenceDTOs The principalPreferenceDTOs to set.
	 */
	public void setPrincipalPreferenceDTOs(
			PrincipalPreferenceDTO[] preferenceDTOs) {
		this.principalPreferenceDTOs = preferenceDTOs;
	}
	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.SimpleCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.SimpleCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {
		// The checks run in order, so a null or empty array returns false without the GUID ever
		// being examined.
		if (this.principalPreferenceDTOs == null)
			return false;
		if (this.principalPreferenceDTOs.length < 1)
			return false;
		if (this.principalGuid == null)
			return false;
		// A GUID made only of spaces trims to nothing and is refused, the same as a missing one.
		if (this.principalGuid.trim().equals(""))
			return false;
			
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.SimpleCommand#reset()
	 */
	public void reset() {
		// Clears both inputs so the same instance can be filled again for another principal.
		this.principalGuid = null;
		this.principalPreferenceDTOs = null;

	}

}
