/*
 * Unbinds all devices from a set of principals given as GUID strings. The strings arrive through
 * the constructor or setGuids. performExecute parses every one with getParsedGuids and, only if
 * all of them parse, passes the whole collection to the device binding administration bean in a
 * single clearAll call. Errors from that bean are rewrapped as the command-layer exceptions of the
 * same names. isReadyToCallExecute demands a non-empty array, hasReturnResult reports that there
 * is no output, and reset drops the input.
 */
package com.rsa.rba;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.rba.DeviceBindingAdministration;

import java.util.ArrayList;
import java.util.Collection;

@RequireLicense(featureId="IUAuthenticator", description="Risk Based Authentication")
public final class ClearDeviceHistoryCommand extends TargetableCommand {

    private static final long serialVersionUID = 3080358959065749434L;

    // In
    private String[] guids = null;

    public ClearDeviceHistoryCommand() {
    }

    /**
     * Clears device history information for the specified principals.
     *
     * @param principalGuids  The collection of principal guids for which to clear the device history. All user devices that are
     *                        currently bound to these users will be unbound. Cannot be <code>null</code>.
     */
    public ClearDeviceHistoryCommand(String[] principalGuids) {
        guids = principalGuids;
    }


    public void execute()
        throws InvalidArgumentException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            CommandException,
            SystemException
    {
        super.execute();
    }

    public void execute( CommandTarget cmdTarget )
            throws InvalidArgumentException,
            InsufficientPrivilegeException,
    		DataNotFoundException,
            CommandException,
            SystemException
    {
        super.execute( cmdTarget );
    }

    protected void performExecute()
            throws InvalidArgumentException,
            InsufficientPrivilegeException,
    		DataNotFoundException,
            CommandException,
            SystemException
    {
    	// The bean is fetched by type here, unlike the name-based lookups in the policy commands.
    	final DeviceBindingAdministration deviceBindingAdministration =
            ComponentUtils.getBean(DeviceBindingAdministration.class);

    	try 
    	{
            // Parsing finishes before clearAll is called, so one malformed string aborts the
            // command before any device is unbound.
            Collection<GUID> parsedGuids = getParsedGuids(guids);

            deviceBindingAdministration.clearAll(parsedGuids);		
    	} catch (com.rsa.common.InsufficientPrivilegeException e) {
    		throw new InsufficientPrivilegeException(e);
    	} catch (com.rsa.common.DataNotFoundException e) {
    		throw new DataNotFoundException(e);
    	} catch (com.rsa.common.InvalidArgumentException e) {
    		throw new InvalidArgumentException(e);
    	}
    }

    /**
     * Converts each string with GUID.parse2, keeping the array order, into a list presized to the
     * array length. For an array of three strings whose second is unparseable, the loop stops at
     * index 1 and throws InvalidArgumentException with code INVALID_GUID, discarding the GUID
     * already parsed at index 0. A null array throws NullPointerException at the length read;
     * isReadyToCallExecute reports false for that case.
     */
    private Collection<GUID> getParsedGuids(String [] guidStrings)
    throws InvalidArgumentException
    {
        Collection<GUID> parsedGuids = new ArrayList<GUID>(guidStrings.length);
        for (String guid : guidStrings)
        {
            try
            {
                GUID parsedGuid = GUID.parse2(guid);
                parsedGuids.add(parsedGuid);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
            }
        }
        return parsedGuids;
    }
    
    public void reset() {
    	guids = null;
    }

    /**
     * Reports false for an empty array as well as for null, so an empty clear request is not
     * counted as ready.
     */
    protected boolean isReadyToCallExecute() {
        if (guids != null && guids.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * There is no output field, so there is nothing for a result copy to carry.
     */
    protected boolean hasReturnResult() {
        return false;
    }
    
    public void setGuids(String[] principalGuids) {
        guids = principalGuids;
    }

    public String[] getGuids() {
        return guids;
    }
}
