package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.RealmPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Deletes realm console preferences.
 * 
 */
public class DeleteRealmConsolePreferencesCommand extends TargetableCommand {

	static final long serialVersionUID = 1138192788310997401L;
	private String securityDomainGuid = null;
	
    /**
     * Executes but does not expect a result. It expects a security domain GUID 
     * (see {@link #setSecurityDomainGuid}).
     */
    public void execute() throws SystemException, CommandException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        super.execute();        
    }

    /**
     * Executes but does not expect a result. It expects a security domain GUID 
     * (see {@link #setSecurityDomainGuid}).
     * 
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget target) throws SystemException, CommandException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        super.execute(target);
    }

    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws SystemException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
    	// The bean is fetched outside the try, so a failure in getBean is not translated by the
    	// catch blocks below.
    	RealmPreferencesAdministration realmPreferenceBean = (RealmPreferencesAdministration) ComponentUtils.getBean("RealmPreferencesAdmin");
    	try {
    		// Deletes only the preferences of the domain; the domain itself is left in place.
    		realmPreferenceBean.delete(GUID.parse(this.securityDomainGuid));
    	} catch (com.rsa.common.DataNotFoundException dnte) {
    		throw new DataNotFoundException(dnte);
    	} catch (com.rsa.common.InsufficientPrivilegeException e) {
    		throw new InsufficientPrivilegeException(e);
    	} catch (com.rsa.common.InvalidArgumentException iae) {
    		throw new InvalidArgumentException(iae);
    	} catch (GUID.UnknownGUIDTypeException e) {
    		// A malformed GUID string becomes INVALID_GUID.
    		throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
    	}
    }

    /**
     * The security domain guid.
     */
    public String getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    
    /**
     * The security domain guid to set.
     *
     * @param newSecurityDomainGuid the security domain guid.
     */
    public void setSecurityDomainGuid(String newSecurityDomainGuid) {
        this.securityDomainGuid = newSecurityDomainGuid;
    }

    
    /**
     * @see com.rsa.command.CommandBean#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Determines if this {@link DeleteRealmConsolePreferencesCommand} is ready to call
     * execute. 
     * 
     * @return true if the security domain guid property has an 
     * actual value; false, otherwise. 
     */
    protected boolean isReadyToCallExecute() {
        // Null, empty and whitespace-only GUIDs all count as not set, so "   " never reaches
        // GUID.parse.
        final String id = this.securityDomainGuid;
        
        if (id == null) {
            return false;
        }
        if (id.trim().equals("")) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.CommandBean#reset()
     */
    public void reset() {
        this.securityDomainGuid = null;
    }
}
