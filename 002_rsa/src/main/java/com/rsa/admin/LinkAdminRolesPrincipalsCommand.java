package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Links the specified roles to the specified principals.
 */
public final class LinkAdminRolesPrincipalsCommand extends TargetableCommand {
	private String[] adminRoleGuids = null;
	private String[] principalGuids = null;
	/**
	 * Defaults to true, so an existing role-principal link is passed over rather than raising
	 * DuplicateDataException.
	 */
	private boolean ignoreDuplicateLink = true;
	
	private static final long serialVersionUID = -9148890356203333181L;

	/**
	 * @throws DuplicateDataException
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws CommandException
	 * @throws SystemException
	 */
	public void execute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
	}
	
	/**
	 * @param target
	 *            com.rsa.command.CommandTarget.
	 * @throws DuplicateDataException
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 * @throws CommandException
	 * @throws SystemException
	 */
	public void execute(CommandTarget target) throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}
	
	/**
	 * Performs the command of linking the specified roles to the specified principals
	 *
	 * @throws DuplicateDataException
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	protected void performExecute() throws DuplicateDataException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
		AdminRoleAdministration adminRoleHome = (AdminRoleAdministration)ComponentUtils.getBean("AdminRoleAdministration");
		try {
			// Both arrays are converted before the call, so one malformed GUID fails the whole
			// request with INVALID_GUID before any link is made.
			adminRoleHome.linkPrincipals(GUID.toGuidArray(adminRoleGuids), GUID.toGuidArray(principalGuids), ignoreDuplicateLink);
		} catch (GUID.UnknownGUIDTypeException e) {
			// Unlike the common-layer exceptions below, the message is kept and given the
			// INVALID_GUID code.
			throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException e) {
		    throw new DataNotFoundException(e);   
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
		    throw new InsufficientPrivilegeException(e);   
		} catch (com.rsa.common.DuplicateDataException e) {
		    throw new DuplicateDataException(e);   
		} catch (com.rsa.common.InvalidArgumentException e) {
		    throw new InvalidArgumentException(e);   
		}
	}

	/**
     * @return false, as this command does not return result
     */
    protected boolean hasReturnResult() {
        return false;
    }

	/**
	 * @return boolean.
	 */
	protected boolean isReadyToCallExecute() {
		// Empty arrays pass this check; only null inputs block execution.
		return adminRoleGuids != null && principalGuids != null;
	}
	
    /**
     * ignoreDuplicateLink is not restored here and keeps its last value.
     */
    public void reset(){
	    adminRoleGuids = null;
	    principalGuids = null;
	}
    
    /**
     * @param adminRoleGuids The adminRoleGuids to set.
     */
    public void setAdminRoleGuids(String[] adminRoleGuids) {
        this.adminRoleGuids = adminRoleGuids;
    }
    
    /**
     * @return Returns the adminRoleGuids.
     */
    public String[] getAdminRoleGuids() {
        return adminRoleGuids;
    }
    
    /**
     * @param principalGuids The principalGuids to set.
     */
    public void setPrincipalGuids(String[] principalGuids) {
        this.principalGuids = principalGuids;
    }
    
    /**
     * @return Returns the principalGuids.
     */
    public String[] getPrincipalGuids() {
        return principalGuids;
    }
	
    /**
	 * @return Returns the ignoreDuplicateLink.
	 */
	public boolean isIgnoreDuplicateLink() {
		return ignoreDuplicateLink;
	}
	
	/**
	 * @param ignoreDuplicateLink The ignoreDuplicateLink to set.
	 */
	public void setIgnoreDuplicateLink(boolean ignoreDuplicateLink) {
		this.ignoreDuplicateLink = ignoreDuplicateLink;
	}
}
