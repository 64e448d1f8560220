/*
 * Replaces the console preferences of one realm: it holds a security-domain GUID string and an
 * array of RealmPreferenceDTO values, parses the GUID and passes both to the realm preferences
 * administration bean in a single update call. isReadyToCallExecute requires a non-empty
 * preference array and a GUID string that is neither null nor blank. Back-end exceptions and GUID
 * parse failures are rethrown as command-layer exceptions, and the command returns no result.
 */
package com.rsa.admin;

import com.rsa.admin.data.RealmPreferenceDTO;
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
 * @ims.imscommand.command.desc= Update realm preferences. Returns nothing.
 *
 */
public class UpdateRealmConsolePreferencesCommand extends TargetableCommand {

	static final long serialVersionUID = -7935858831995376949L;

	private RealmPreferenceDTO[] realmPreferenceDTOs = null;
	private String securityDomainGuid = null;

	public UpdateRealmConsolePreferencesCommand(){
		super();
	}

	@Override
	public void execute()
		throws SystemException, CommandException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget commandTarget)
		throws SystemException, CommandException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
		super.execute(commandTarget);
	}

    /**
     * Delegates to RealmPreferencesAdministration
     * 
     * @see RealmPreferencesAdministration#update(GUID, RealmPreferenceDTO[])
     * 
     */
    @Override
    protected void performExecute () throws SystemException, DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
    	
        // The lookup sits outside the try, so any exception it raises is not rewrapped by the
        // catches below.
        RealmPreferencesAdministration bean = (RealmPreferencesAdministration)ComponentUtils.getBean("RealmPreferencesAdmin");

        try {
            // The GUID is parsed inside the try, so a malformed string becomes an
            // InvalidArgumentException with code INVALID_GUID rather than a parse exception.
            bean.update(GUID.parse(this.securityDomainGuid), this.realmPreferenceDTOs);
            
        } catch (com.rsa.common.DataNotFoundException e) {
        	throw new DataNotFoundException(e);        	
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
        	throw new InsufficientPrivilegeException(e);        	
		} catch (com.rsa.common.InvalidArgumentException e) {
        	throw new InvalidArgumentException(e);        	
		} catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
		}

    }

	/**
     * A collection of realm preferences
     * 
     * @ims.imscommand.field.desc=Realm based preferences
     * @ims.imscommand.field.required.cli=true
     * 
     */
    public RealmPreferenceDTO[] getRealmPreferenceDTOs () {
        return this.realmPreferenceDTOs;
    }

    public void setRealmPreferenceDTOs ( RealmPreferenceDTO[] realmPreferenceDTOs ) {
        this.realmPreferenceDTOs = realmPreferenceDTOs;
    }

	/**
     * The GUID of the security domain (realm) whose preferences are being updated
     * 
     * @ims.imscommand.field.desc=GUID of the realm whose preferences are updated
     * @ims.imscommand.field.required.cli=true
     * 
     */
    public String getSecurityDomainGuid () {
        return this.securityDomainGuid;
    }

    public void setSecurityDomainGuid ( String securityDomainGuid ) {
        this.securityDomainGuid = securityDomainGuid;
    } 
    
    /**
     * there is no return result
     */
    @Override
    protected boolean hasReturnResult() {
    	return false;
    }
    
    /**
     * Return false (i.e. not ready to call execute) if no preferences are given
     * or the security domain GUID is null or blank.
     */
    @Override
    protected boolean isReadyToCallExecute() {

        // The checks run in order and the first failure returns false; for example an empty array
        // returns false before the GUID is looked at, and a GUID of "   " fails the trim check.
        if (null == realmPreferenceDTOs) {
            return false;
        }

        if (realmPreferenceDTOs.length < 1) {
            return false;
        }
        
    	if (null == securityDomainGuid) {
            return false;
        }

    	if (securityDomainGuid.trim().equals("")) {
            return false;
        }

        return true;
    }

    /**
     * reset the fields
     */
    public void reset() {
    	this.securityDomainGuid = null;
    	this.realmPreferenceDTOs = null;
    }

}
