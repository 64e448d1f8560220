/*
 * Adds a set of admin console preferences for one principal through the PrincipalPreferencesAdmin
 * component. A caller sets the principal GUID string and the preference array, then calls either
 * execute overload, both of which only pass through to TargetableCommand. performExecute does the
 * work, and isReadyToCallExecute reports whether both inputs are present. Errors from the
 * component's com.rsa.common exception types are rewrapped in the matching
 * com.rsa.command.exception types, so callers deal with one exception family.
 */
package com.rsa.admin;

import com.rsa.admin.data.PrincipalPreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

public class AddAdminConsolePreferencesCommand extends TargetableCommand {
	static final long serialVersionUID = -2626560593583380419L;
	private PrincipalPreferenceDTO[] principalPreferenceDTOs = null;
    private String principalGuid = null;

    public void execute() throws SystemException, CommandException, 
        InsufficientPrivilegeException, DataNotFoundException, 
        InvalidArgumentException, DuplicateDataException {
        super.execute();
    }

    public void execute(CommandTarget target) throws SystemException, 
        CommandException, InsufficientPrivilegeException, 
        DataNotFoundException, InvalidArgumentException, 
        DuplicateDataException {
        super.execute(target);
    }

    protected void performExecute() throws SystemException, 
        InsufficientPrivilegeException, DataNotFoundException, 
        InvalidArgumentException, DuplicateDataException {
        // The administration component is looked up by bean name on each call, so the command
        // itself holds only its two inputs.
        PrincipalPreferencesAdministration admin = (PrincipalPreferencesAdministration)ComponentUtils
            .getBean("PrincipalPreferencesAdmin");

        try {
            // GUID.parse runs before admin.add. A string it cannot type raises
            // UnknownGUIDTypeException, which is reported below as InvalidArgumentException with
            // the INVALID_GUID key, and add is never reached.
            admin.add(GUID.parse(principalGuid), this.principalPreferenceDTOs);
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            throw new DataNotFoundException(dnfe);
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        } catch (com.rsa.common.DuplicateDataException dde) {
            throw new DuplicateDataException(dde);
        } catch (GUID.UnknownGUIDTypeException uge) {
            throw new InvalidArgumentException(uge.getMessage(),
                "INVALID_GUID");
        }
    }
    
	public String getPrincipalGuid() {
		return principalGuid;
	}

	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}

	public PrincipalPreferenceDTO[] getPrincipalPreferenceDTOs() {
		return principalPreferenceDTOs;
	}

	public void setPrincipalPreferenceDTOs(
			PrincipalPreferenceDTO[] principalPreferenceDTOs) {
		this.principalPreferenceDTOs = principalPreferenceDTOs;
	}

	@Override
	protected boolean hasReturnResult() {
		// Returns false because this command keeps no output field, unlike the other add commands
		// here, which return a GUID.
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Both inputs must be present and non-empty. A null or zero-length array fails, and a GUID
		// of "  " also fails because trim leaves an empty string.
		if(this.principalPreferenceDTOs == null) return false;
		if(this.principalPreferenceDTOs.length < 1) return false;
		if(this.principalGuid == null) return false;
		if(this.principalGuid.trim().equals("")) return false;
		return true;
	}

	/**
	 * Clears both inputs so the instance can be filled again for another principal.
	 */
	public void reset() {
		this.principalGuid = null;
		this.principalPreferenceDTOs = null;
	}
}
