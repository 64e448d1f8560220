/*
 * Removes links between a set of admin roles and a set of principals in a single call to the
 * AdminRoleAdministration bean. The caller fills both GUID arrays and may change ignoreNotLinked
 * before running execute, and both execute overloads just forward to TargetableCommand.
 * isReadyToCallExecute requires both arrays to be non-empty and to hold no null entries.
 * performExecute converts the arrays to GUID arrays and maps the administration layer's exceptions
 * to command exceptions, with unparsable GUIDs reported as INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to unlink an array of adminroles and array of principals
 */
public class UnlinkAdminRolesPrincipalsCommand extends TargetableCommand
{
    private static final long serialVersionUID = -2492795416100601874L;

    // properties
    private String[] adminRoleGuids = null;

    private String[] principalGuids = null;

    /**
     * Defaults to true and is handed straight to unlinkPrincipals; reset does not touch it, so a
     * reused instance keeps whatever value was last set.
     */
    private boolean ignoreNotLinked = true;




    /*
     * (non-Javadoc)
     * @see com.rsa.command.Command#execute()
     */
    public void execute() throws DataNotFoundException, InsufficientPrivilegeException,
    InvalidArgumentException, CommandException, SystemException
    {
        super.execute();
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException,
    InsufficientPrivilegeException, InvalidArgumentException, CommandException,
    SystemException
    {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
    InvalidArgumentException, SystemException
    {
        AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils
        .getBean("AdminRoleAdministration");
        try
        {  
            // Both arrays are converted before the call is made, so one unparsable GUID in either
            // array raises INVALID_GUID and unlinkPrincipals is never reached.
            roleAdmin.unlinkPrincipals(GUID.toGuidArray(adminRoleGuids), GUID
                    .toGuidArray(principalGuids), ignoreNotLinked);
        }
        catch (GUID.UnknownGUIDTypeException ugte)
        {
            throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException ide)
        {
            throw new DataNotFoundException(ide);
        }
        catch (com.rsa.common.InsufficientPrivilegeException ipe)
        {
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (com.rsa.common.InvalidArgumentException e)
        {
            throw new InvalidArgumentException(e);
        }
    }

    protected boolean isReadyToCallExecute()
    {
        // Both arrays must be present and hold at least one entry; for example, an empty principal
        // array makes this false and the element loops below are skipped.
        boolean val = ( adminRoleGuids != null 
                && adminRoleGuids.length > 0 
                && principalGuids != null
                && principalGuids.length > 0 );
        if (!val)
            return val;

        else
        {
            // A single null element rejects the whole command, so {"a", null} in either array
            // returns false even though the other entry is present.
            for( int i = 0; i < principalGuids.length; i++ )
                if( principalGuids[ i ] == null )
                    return false;

            for( int i = 0; i < adminRoleGuids.length; i++ )
                if( adminRoleGuids[ i ] == null )
                    return false;
        }

        return true;

    }

    protected boolean hasReturnResult()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.command.SimpleCommand#reset()
     */
    public void reset()
    {
        // Only the two arrays are cleared here, leaving the command not ready until both are set
        // again.
        adminRoleGuids = null;
        principalGuids = null;
    }


    /*
     * Properties
     */
    
    @GUIDValidator(allowNull=false)
    public String[] getAdminRoleGuids()
    {
        return adminRoleGuids;
    }

    /**
     * @param roles The adminRoleGuids to set.
     */
    public void setAdminRoleGuids(String[] roles)
    {
        adminRoleGuids = roles;
    }

    /**
     * @return Returns the principalGuids.
     */
    @GUIDValidator(allowNull=false)
    public String[] getPrincipalGuids()
    {
        return principalGuids;
    }

    /**
     * @param principals The principalGuids to set.
     */
    public void setPrincipalGuids(String[] principals)
    {
        principalGuids = principals;
    }



    public boolean isIgnoreNotLinked()
    {
        return ignoreNotLinked;
    }



    public void setIgnoreNotLinked(boolean ignoreNotLinked)
    {
        this.ignoreNotLinked = ignoreNotLinked;
    }

}
