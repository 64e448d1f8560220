/*
 * Stores a batch of preference entries for one principal through the bean registered as
 * PrincipalPreferencesAdmin. The caller sets a principal GUID string and a preference array, then
 * runs execute. isReadyToCallExecute answers true only when both are present, the array is
 * non-empty and the GUID is not blank. performExecute parses the GUID and passes it with the whole
 * array to add. Business exceptions are rewrapped as command-layer types, a GUID that cannot be
 * parsed becomes InvalidArgumentException with code INVALID_GUID, and hasReturnResult reports
 * false because nothing is written back into the command.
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
    /**
     * Entries to add for the principal. It must hold at least one element to count as ready.
     */
    private PrincipalPreferenceDTO[] principalPreferenceDTOs = null;
    /**
     * Principal GUID in string form, turned into a GUID object by GUID.parse at execution.
     */
    private String principalGuid = null;

    @Override
    public void execute()
        throws SystemException,
            CommandException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException,
            DuplicateDataException {
        // Delegates unchanged; the override only declares the exceptions callers may see.
        super.execute();
    }

    @Override
    public void execute( CommandTarget target )
        throws SystemException,
            CommandException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException,
            DuplicateDataException {
        super.execute( target );
    }

    @Override
    protected void performExecute()
        throws SystemException,
            InsufficientPrivilegeException,
            DataNotFoundException,
            InvalidArgumentException,
            DuplicateDataException {
        // The lookup name differs from the interface name, so it must match the registered bean
        // name exactly.
        PrincipalPreferencesAdministration biz =
                (PrincipalPreferencesAdministration) ComponentUtils.getBean("PrincipalPreferencesAdmin");
        try {
            // Parsing happens inside the try, so a malformed principalGuid ends in the
            // UnknownGUIDTypeException catch and add is not called.
            biz.add( GUID.parse( this.principalGuid ), this.principalPreferenceDTOs );
        } catch( com.rsa.common.DataNotFoundException dnf ) {
            throw new DataNotFoundException( dnf );
        } catch( com.rsa.common.InsufficientPrivilegeException ip ) {
            throw new InsufficientPrivilegeException( ip );
        } catch( com.rsa.common.InvalidArgumentException ia ) {
            throw new InvalidArgumentException( ia );
        } catch( com.rsa.common.DuplicateDataException de ) {
            throw new DuplicateDataException( de );
        } catch( GUID.UnknownGUIDTypeException ugex ) {
            // A parse failure has no same-named command exception, so it is reported as an invalid
            // argument carrying the parse message and code INVALID_GUID.
            throw new InvalidArgumentException( ugex.getMessage(), "INVALID_GUID" );
        }
    }

    public String getPrincipalGuid() {
        return this.principalGuid;
    }

    public void setPrincipalGuid( String principalGuid ) {
        this.principalGuid = principalGuid;
    }

    public PrincipalPreferenceDTO[] getPrincipalPreferenceDTOs() {
        return this.principalPreferenceDTOs;
    }

    public void setPrincipalPreferenceDTOs( PrincipalPreferenceDTO[] preferenceDTOs ) {
        this.principalPreferenceDTOs = preferenceDTOs;
    }

    @Override
	protected boolean hasReturnResult() {
        // No output field exists, so there is nothing to copy back after execution.
        return false;
    }

    @Override
	protected boolean isReadyToCallExecute() {
        // The null check must come before the length check, or a missing array would throw
        // NullPointerException instead of returning false.
        if (this.principalPreferenceDTOs == null) {
            return false;
        }
        if (this.principalPreferenceDTOs.length < 1) {
            return false;
        }
        if (this.principalGuid == null) {
            return false;
        }
        // Whitespace-only values fail here: for example, a GUID of three spaces trims to the empty
        // string, so the method returns false.
        if (this.principalGuid.trim().equals( "" )) {
            return false;
        }

        return true;
    }

    @Override
	public void reset() {
        // After reset the command reports not ready until both fields are set again.
        this.principalGuid = null;
        this.principalPreferenceDTOs = null;

    }

}
