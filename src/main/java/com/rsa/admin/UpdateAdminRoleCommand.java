/*
 * Updates an existing admin role from an AdminRoleDTO. The caller sets the DTO and runs execute,
 * which forwards to TargetableCommand, and isReadyToCallExecute only asks that the DTO be set.
 * performExecute converts the DTO with Converter into an AdminRole and passes it to the
 * AdminRoleAdministration bean's update. Exceptions from the administration layer are translated
 * into command exceptions of the same names, and GUID parse failures into INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to update adminrole
 */
public final class UpdateAdminRoleCommand extends TargetableCommand
{
    private static final long serialVersionUID = 4539009307951445547L;

    // properties
    private AdminRoleDTO adminRole = null;

    /**
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
            throws ConcurrentUpdateException,
                DataNotFoundException,
                DuplicateDataException,
                InsufficientPrivilegeException,
                InvalidArgumentException,
                CommandException,
                SystemException
    {
        super.execute();
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
            throws ConcurrentUpdateException,
                DataNotFoundException,
                DuplicateDataException,
                InsufficientPrivilegeException,
                InvalidArgumentException,
                CommandException,
                SystemException
    {
        super.execute(cmdTarget);
    }

    protected void performExecute()
            throws ConcurrentUpdateException,
                DataNotFoundException,
                DuplicateDataException,
                InsufficientPrivilegeException,
                InvalidArgumentException
    {
        // Fetched by bean name on every run rather than kept in a field.
        AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils
                .getBean("AdminRoleAdministration");
        
        try
        {
            // Conversion happens inside the try, so a GUID parse failure raised by either
            // conversion or update is reported as INVALID_GUID.
            AdminRole role = Converter.convert(adminRole);
            roleAdmin.update(role);
        }
        catch( SystemException se )
        {
            // SystemException is caught only to be rethrown unchanged, so it leaves unwrapped,
            // unlike the com.rsa.common exceptions that follow.
            throw se;
        }
        catch (com.rsa.common.InsufficientPrivilegeException ipe)
        {
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (com.rsa.common.DuplicateDataException doe)
        {
            throw new DuplicateDataException(doe);
        }
        catch (com.rsa.common.InvalidArgumentException ire)
        {
            throw new InvalidArgumentException(ire);
        }
        catch (com.rsa.common.ConcurrentUpdateException cue)
        {
            // A concurrent change reported by update comes back as the command's own
            // ConcurrentUpdateException.
            throw new ConcurrentUpdateException(cue);
        }
        catch (com.rsa.common.DataNotFoundException dnfe)
        {
            throw new DataNotFoundException(dnfe);
        }
        catch (GUID.UnknownGUIDTypeException ugte)
        {
            throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        }
    }

    protected boolean hasReturnResult()
    {
        return false;
    }

    protected boolean isReadyToCallExecute()
    {
        // Only the DTO's presence is checked here; its fields are not inspected by this method.
        if (adminRole != null)
        {
            return true;
        }

        return false;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.rsa.command.SimpleCommand#reset()
     */
    public void reset()
    {
        // Clears the DTO so the instance can take a new role, and leaves the command not ready
        // until it is set again.
        adminRole = null;
    }

    /*
     * Properties
     */
    @CompositeValidator( excludeFields = {""})
    @NullValidator
    public AdminRoleDTO getAdminRole()
    {
        return adminRole;
    }

    /**
     * Stores the reference it is given; passing null leaves the command not ready to execute.
     */
    public void setAdminRole(AdminRoleDTO role)
    {
        adminRole = role;
    }
}
