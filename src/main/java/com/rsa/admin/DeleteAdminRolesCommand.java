/*
 * Command that deletes a set of administrative roles given as GUID strings. The caller sets guids
 * and calls execute, which delegates to TargetableCommand. performExecute deletes each role in
 * array order through the AdminRoleAdministration bean and turns common-layer exceptions into
 * their command-layer counterparts. isReadyToCallExecute requires a non-empty array with no null
 * or empty entries.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Final, and holds only the array of role GUIDs as state.
 */
public final class DeleteAdminRolesCommand extends TargetableCommand {
    private static final long serialVersionUID = -2436944406441166913L; // -------------------------------------------------------------------------
    // Instance data
    // -------------------------------------------------------------------------
    private String[] guids = null;

    // -------------------------------------------------------------------------
    // DeleteAdminRolesCommand Class
    // -------------------------------------------------------------------------
    /**
     * Creates a new DeleteAdminRolesCommand object.
     */
    public DeleteAdminRolesCommand() {
        // Leaves guids null, so setGuids must be called before the command is ready.
        super();
    }

    // -------------------------------------------------------------------------
    // TargetableCommand class lifecycle methods
    // -------------------------------------------------------------------------
    public void execute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
            ConcurrentUpdateException, CommandException, SystemException {
        // Overridden only to redeclare the exceptions this command can raise.
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ConcurrentUpdateException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ConcurrentUpdateException {
        // The role administration bean is looked up once per execution.
        AdminRoleAdministration roleAdmin =
                (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");

        try {
            // A null array deletes nothing rather than failing.
            if (guids != null) {
                // Roles are deleted one at a time; the first failure stops the loop, and roles
                // deleted before it are not restored here.
                for (int i = 0; i < guids.length; i++) {
                    roleAdmin.delete(GUID.parse(guids[i]));
                }
            }
        } catch (GUID.UnknownGUIDTypeException ugte) {
            // An unparseable GUID is reported with the INVALID_GUID key and the parse message.
            throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            throw new DataNotFoundException(dnfe);
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.ConcurrentUpdateException cue) {
            // A concurrent change to a role surfaces as the command-layer
            // ConcurrentUpdateException.
            throw new ConcurrentUpdateException(cue);
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        }
    }

    /**
     * The command produces no result.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    protected boolean isReadyToCallExecute() {
        // Needs at least one entry, and every entry must be non-null and not "". A whitespace-only
        // entry such as " " passes here and is left to GUID.parse.
        if (guids != null && guids.length >= 1) {
            for (int i = 0; i < guids.length; i++) {
                if (guids[i] == null || "".equals(guids[i])) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the GUIDs so the command can be reused.
     */
    public void reset() {
        guids = null;
    }

    // -------------------------------------------------------------------------
    // Property setters and getters
    // -------------------------------------------------------------------------
    @GUIDValidator
    @NullValidator
    public String[] getGuids() {
        // The validator annotations sit on the getter, so whatever reads them checks this
        // property.
        return guids;
    }

    public void setGuids(String[] roles) {
        // Stores the caller's array itself; later changes to that array change what is deleted.
        this.guids = roles;
    }
}
