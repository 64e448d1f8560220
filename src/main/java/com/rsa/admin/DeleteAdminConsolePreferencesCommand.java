/*
 * Command that deletes the stored preferences of one principal, named by a GUID string. The caller
 * sets principalGuid and calls execute, which delegates to TargetableCommand. performExecute
 * parses the GUID, calls the preferences administration bean and turns its common-layer exceptions
 * into the command-layer exceptions of the same kind.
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
import com.rsa.ims.admin.PrincipalPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

public class DeleteAdminConsolePreferencesCommand extends TargetableCommand {

    static final long serialVersionUID = 7132246386825274724L;

    /**
     * GUID of the principal whose preferences are deleted; null until set and again after reset.
     */
    private String principalGuid = null;

    public DeleteAdminConsolePreferencesCommand() {
        super();
    }

    /**
     * Overridden only to redeclare the command-layer exceptions; the behaviour is the
     * superclass's.
     */
    public void execute() throws SystemException, CommandException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws SystemException, CommandException,
            InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws SystemException, InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        PrincipalPreferencesAdministration biz =
                (PrincipalPreferencesAdministration) ComponentUtils.getBean("PrincipalPreferencesAdmin");
        try {
            // The string is parsed before anything is deleted, so a malformed GUID leaves the
            // preferences untouched.
            biz.delete(GUID.parse(principalGuid));
        } catch (com.rsa.common.DataNotFoundException dnf) {
            throw new DataNotFoundException(dnf);
        } catch (com.rsa.common.InsufficientPrivilegeException ip) {
            throw new InsufficientPrivilegeException(ip);
        } catch (com.rsa.common.InvalidArgumentException ia) {
            throw new InvalidArgumentException(ia);
        } catch (GUID.UnknownGUIDTypeException ugex) {
            // An unknown GUID type is reported as an invalid argument with the INVALID_GUID key.
            throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
        }
    }

    public String getPrincipalGuid() {
        return this.principalGuid;
    }

    public void setPrincipalGuid(String principalGuid) {
        this.principalGuid = principalGuid;
    }

    /**
     * The command produces no result.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Null or whitespace-only GUIDs are not ready; "  " trims to "" and returns false.
     */
    protected boolean isReadyToCallExecute() {
        if (principalGuid == null) {
            return false;
        } else if (principalGuid.trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the GUID so the command can be reused with another principal.
     */
    public void reset() {
        principalGuid = null;
    }
}
