/*
 * Assigns one profile to each remote principal named in a list of GUID strings. A caller sets
 * guids and profileGuid. The nested Executive rejects an empty list and fetches the remote
 * principal administration bean. Then, for each GUID, it looks up the principal, sets its radius
 * profile ID from profileGuid and saves it through update. Errors from the com.rsa.common layer
 * are rethrown as their command-layer counterparts, and the command returns no result.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class ChangeProfileForTrustedUsersCommand extends TargetableCommand {

    private static final long serialVersionUID = 8072182879250655126L;
    private String[] guids;

    /**
     * Profile GUID applied to every principal in guids. It is parsed again on each pass of the
     * loop.
     */
    private String profileGuid = null;

    public ChangeProfileForTrustedUsersCommand() {

    }

    protected void performExecute() throws CommandException, SystemException,
        InvalidArgumentException, InsufficientPrivilegeException,
        DataNotFoundException, ConcurrentUpdateException {
        Executive.execute(this);
    }

    /**
     * Nothing to copy, since hasReturnResult is false.
     */
    protected void copyResult(TargetableCommand tc) {
    }

    protected boolean hasReturnResult() {
        return false;
    }

    protected boolean isReadyToCallExecute() {
        // Readiness checks only guids; profileGuid is not tested here.
        return guids != null;
    }

    public void reset() {
        guids = null;
        profileGuid = null;
    }

    public String[] getGuids() {
        return guids;
    }

    public void setGuids(String[] guids) {
        this.guids = guids;
    }

    public String getProfileGuid() {
        return profileGuid;
    }

    public void setProfileGuid(String profileGuid) {
        this.profileGuid = profileGuid;
    }

    private static final class Executive {
        public static void execute(ChangeProfileForTrustedUsersCommand cmd)
            throws CommandException, SystemException {
            // An empty but non-null array passes readiness, so it is rejected here with
            // INSUFFICIENT_DATA before any bean is fetched.
            if (cmd.guids.length == 0) {
                throw new InvalidArgumentException(
                    "No host GUIDs found to delete.", "INSUFFICIENT_DATA",
                    new Object[] {});
            }
            try {
                RemotePrincipalAdministration remotePrincipalAdmin =
                    ((RemotePrincipalAdministration) ComponentUtils
                        .getBean("RemotePrincipalAdministration"));

                // Principals are processed in array order, with one update each. The first
                // exception ends the loop, so later GUIDs in the array are not reached.
                for (int i = 0; i < cmd.guids.length; i++) {

                    RemotePrincipal dalRP =
                        remotePrincipalAdmin.lookupProxy(GUID.parse(cmd.guids[i]));
                    dalRP.setRadiusProfileID(GUID.parse(cmd.getProfileGuid()));
                    remotePrincipalAdmin.update(dalRP, dalRP);
                }
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch (GUID.UnknownGUIDTypeException ugex) {
                // An unparsable principal or profile GUID becomes an INVALID_GUID argument error
                // with no message arguments.
                throw new InvalidArgumentException(ugex.getMessage(),
                    "INVALID_GUID", (Object[]) null);
            } catch (DuplicateDataException dup) {
                throw new com.rsa.command.exception.DuplicateDataException(dup);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            } catch (com.rsa.common.ConcurrentUpdateException concurrent) {
                throw new ConcurrentUpdateException(concurrent);
            }
        }
    }
}
