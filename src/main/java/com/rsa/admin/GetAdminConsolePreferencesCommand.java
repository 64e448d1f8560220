/*
 * Fetches the stored preferences of one principal. The caller sets principalGuid; performExecute
 * parses it and asks the PrincipalPreferencesAdministration bean for that principal's
 * PrincipalPreferenceDTO array, which is kept for getPrincipalPreferenceDTOs. copyResult takes
 * that array from another instance of this command, and reset clears both the input and the
 * result. Business-layer exceptions are rewrapped as their command-layer counterparts.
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

public class GetAdminConsolePreferencesCommand extends TargetableCommand {
	
	static final long serialVersionUID = -941758237381388146L;

	/**
	 * Stays null until performExecute, copyResult or the setter fills it.
	 */
	private PrincipalPreferenceDTO[] principalPreferenceDTOs = null;
	private String principalGuid = null;
	
	protected byte getCmdCategory() {
		return 66;
	}

	public void execute() throws CommandException,
								InsufficientPrivilegeException,
								DataNotFoundException,
								InvalidArgumentException {
		super.execute();
	}
	
	public void execute(CommandTarget target) throws CommandException,
													 InsufficientPrivilegeException,
													 DataNotFoundException,
													 InvalidArgumentException {
		super.execute(target);
	}
	
	protected void performExecute() throws SystemException,
											InsufficientPrivilegeException,
											DataNotFoundException,
											InvalidArgumentException {
		PrincipalPreferencesAdministration biz = (PrincipalPreferencesAdministration)
			ComponentUtils.getBean("PrincipalPreferencesAdmin");
		try {
			// The array from the bean is stored as returned, with no filtering or conversion.
			this.principalPreferenceDTOs = biz.get(GUID.parse(this.principalGuid));
		} catch (com.rsa.common.DataNotFoundException dnf) {
			throw new DataNotFoundException(dnf);
		} catch (com.rsa.common.InsufficientPrivilegeException ip) {
			throw new InsufficientPrivilegeException(ip);
		} catch (com.rsa.common.InvalidArgumentException ia) {
			throw new InvalidArgumentException(ia);
		} catch (GUID.UnknownGUIDTypeException ugex) {
			// Unlike the other clauses, this keeps the parser's own message and attaches the
			// INVALID_GUID key.
			throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
		}
	}
	
	public String getPrincipalGuid() {
		return principalGuid;
	}

	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}

	public PrincipalPreferenceDTO[] getPrincipalPreferenceDTOs() {
		return this.principalPreferenceDTOs;
	}
	
	public void setPrincipalPreferenceDTOs(PrincipalPreferenceDTO[] preferenceDTOs) {
		this.principalPreferenceDTOs = preferenceDTOs;
	}
	
	/**
	 * Only the result array reference is taken from the other command; principalGuid is left as it
	 * is. Passing a command of another type fails at the cast.
	 */
	protected void copyResult(TargetableCommand tc) {
		GetAdminConsolePreferencesCommand results = (GetAdminConsolePreferencesCommand) tc;
		this.principalPreferenceDTOs = results.principalPreferenceDTOs;		
	}
	
    /**
     * Null and blank ids are rejected. For example, "  " trims to "" and returns false, while any
     * other non-empty text passes and is only checked when it is parsed.
     */
    protected boolean isReadyToCallExecute() {
        if (this.principalGuid == null) {
        	return false;
        }
        if (this.principalGuid.trim().equals("")) {
        	return false;
        }
        return true;
    }	

	public void reset() {
		this.principalGuid = null;
		this.principalPreferenceDTOs = null;
	}
	
}
