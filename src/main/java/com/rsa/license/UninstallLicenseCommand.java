/*
 * Removes the license identified by a GUID string through the LicenseService bean, and produces no
 * result. The GUID is supplied through the constructor or setGuid, and isReadyToCallExecute
 * requires it to be non-null. performExecute parses the GUID and calls uninstallLicense. It
 * translates service exceptions into the command-layer ones declared on execute.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseService;

/**
 * Command to uninstall a license.
 */
public final class UninstallLicenseCommand
extends TargetableCommand
{
	
	private static final long serialVersionUID = 354064756225334515L;
	/**
	 * License GUID as a string; its format is checked only when GUID.parse runs during
	 * performExecute.
	 */
	private String guid = null;
    public UninstallLicenseCommand(){}

    /**
     * Constructs a new instance using the specified guid.
     * @param licenseGuid must be a valid guid
     */
    public UninstallLicenseCommand(String licenseGuid)
    {
        guid = licenseGuid;
    }

    
    
    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute()
    {
        // Any non-null string passes, including an empty one.
        if(guid != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Executes the command.
     * 
     * @see com.rsa.command.TargetableCommand#execute()
     * @throws CommandException Generic <code>CommandException</code>.
     */
    public void execute()
    throws InvalidArgumentException,
    InsufficientPrivilegeException,
    DataNotFoundException,
    CommandException,
    SystemException
    {
        // Only delegates; it redeclares the checked exceptions this command can raise.
        super.execute();
    }
    
    /**
     * Executes the command.
     * 
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     * @throws CommandException Generic <code>CommandException</code>.
     */
    public void execute(CommandTarget cmdTarget)
    throws InvalidArgumentException,
    InsufficientPrivilegeException,
    DataNotFoundException,
    CommandException,
    SystemException
    {
        super.execute(cmdTarget);
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute()
    throws SystemException, InvalidArgumentException,
    InsufficientPrivilegeException, DataNotFoundException
    {
        // Fetched by bean name on every run.
        LicenseService lms = 
            (LicenseService)ComponentUtils.getBean("LicenseService");
        
        // A missing bean is reported as a SystemException instead of failing with a
        // NullPointerException on the call below.
        if(lms != null)
        {
            try
            {
                // Parsing happens inside the try, so an unrecognised GUID type is reported as
                // INVALID_GUID rather than propagating.
                lms.uninstallLicense(GUID.parse(guid));
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new DataNotFoundException(e);
            }
            catch (com.rsa.common.InsufficientPrivilegeException e)
            {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                // The parse exception is not chained; only this fixed message and key reach the
                // caller.
                throw new InvalidArgumentException
                (
                    "Invalid Instance ID.",
                    "INVALID_GUID"
                );
            }
        }
        else
        {
            throw new SystemException
            (
                "CANNOT OBTAIN LICENSE SERVICE BEAN"
            );
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult()
    {
        // false, since the command only acts on the service and keeps no output field.
        return false;
    }

    /**
     * @param licenseGuid The license guid to set.
     */
    public void setGuid(String licenseGuid)
    {
        guid = licenseGuid;
    }
    
    public String getGuid()
    {
        return guid;
    }

    /**
     * @see com.rsa.command.Command#reset()
     */
    public void reset()
    {
        // Clears the only state, leaving the command not ready until a new GUID is set.
        this.guid = null;
    }

}
