/*
 * Adds realm console preferences for one security domain through the RealmPreferencesAdmin bean.
 * performExecute parses the stored security domain GUID and passes it, with the preference array,
 * to a single add call, rewrapping business exceptions as command exceptions. The command returns
 * no result, since hasReturnResult is false. isReadyToCallExecute requires a non-empty array and a
 * non-blank GUID, and reset clears both fields.
 */
package com.rsa.admin;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.RealmPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

public class AddRealmConsolePreferencesCommand
    extends TargetableCommand
{

    /**
     * Serial Version ID
     */
    static final long serialVersionUID = 982560537072695953L;

    /**
     * Realm console preferences to do an add
     */
    private RealmPreferenceDTO[] realmPreferenceDTOs = null;

    /**
     * Security Domain GUID for which console preferences are to be saved.
     */
    private String securityDomainGuid = null;

    @Override
    public void execute() throws SystemException,
        CommandException,
        DataNotFoundException,
        InsufficientPrivilegeException,
        InvalidArgumentException,
        DuplicateDataException
    {
        super.execute();
    }

    @Override
    public void execute( CommandTarget target )
    throws
        SystemException,
        CommandException,
        DataNotFoundException,
        InsufficientPrivilegeException,
        InvalidArgumentException,
        DuplicateDataException
    {
        super.execute( target );
    }


    /*
     * (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute()
    throws SystemException,
           DataNotFoundException,
           InsufficientPrivilegeException,
           InvalidArgumentException,
           DuplicateDataException
    {
    	// The bean is looked up on each execution under the name RealmPreferencesAdmin and cast to
    	// RealmPreferencesAdministration.
    	com.rsa.ims.admin.RealmPreferencesAdministration biz =
                (com.rsa.ims.admin.RealmPreferencesAdministration) ComponentUtils.getBean( "RealmPreferencesAdmin" );
    
    	try {
    		// The whole array goes in one call. A GUID string that passed the blank check but
    		// cannot be parsed ends as INVALID_GUID below.
    		biz.add( GUID.parse ( securityDomainGuid ), realmPreferenceDTOs );
    	}
        catch ( com.rsa.common.DataNotFoundException dnf ) {
            // Each business exception maps to the command exception of the same name; only the
            // GUID parse error changes type.
            throw new DataNotFoundException( dnf );
        }
        catch ( com.rsa.common.InsufficientPrivilegeException ip ) {
            throw new InsufficientPrivilegeException( ip );
        }
        catch ( com.rsa.common.InvalidArgumentException ia ) {
            throw new InvalidArgumentException( ia );
        }
        catch ( com.rsa.common.DuplicateDataException de ) {
            throw new DuplicateDataException( de );
        }
        catch ( GUID.UnknownGUIDTypeException ugex ) {
            throw new InvalidArgumentException( ugex.getMessage(),
                                                "INVALID_GUID" );
        }
    }

    /**
     * @return the realmPreferenceDTOs
     */
    public RealmPreferenceDTO[] getRealmPreferenceDTOs()
    {
        return realmPreferenceDTOs;
    }

    /**
     * @param realmPreferenceDTOs the realmPreferenceDTOs to set
     */
    public void setRealmPreferenceDTOs( RealmPreferenceDTO[] realmPreferenceDTOs )
    {
        this.realmPreferenceDTOs = realmPreferenceDTOs;
    }

    /**
     * @return the securityDomainGuid
     */
    public String getSecurityDomainGuid()
    {
        return securityDomainGuid;
    }

    /**
     * @param securityDomainGuid the securityDomainGuid to set
     */
    public void setSecurityDomainGuid( String securityDomainGuid )
    {
        this.securityDomainGuid = securityDomainGuid;
    }

    @Override
    protected boolean hasReturnResult()
    {
        // No output is produced, and this class has no copyResult override.
        return false;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        if ( realmPreferenceDTOs == null ) {
            return false;
        }
        
        // An empty array is refused just like a null one.
        if ( realmPreferenceDTOs.length < 1 ) {
            return false;
        }
        
        if ( securityDomainGuid == null ) {
            return false;
        }
        
        // Whitespace-only values are refused: "  " trims to "" and returns false. performExecute,
        // however, parses the untrimmed string.
        if ( securityDomainGuid.trim().equals( "" )) {
            return false;
        }
        
        return true;
    }

    @Override
    public void reset()
    {
        // Both inputs are cleared for pooling; there is no output field to reset.
        securityDomainGuid = null;
        realmPreferenceDTOs = null;
    }

}
