/*
 * Deletes remote principals given as GUID strings. Readiness needs a non-null, non-empty guids
 * array. The nested Executive checks for an empty array again, fetches the remote principal
 * administration bean and deletes each principal in array order. Errors from the com.rsa.common
 * layer, including object-in-use failures, are rethrown as their command-layer counterparts, and
 * there is no result to return.
 */
package com.rsa.authmgr.admin.remoteprincipalmgt;

import com.rsa.authmgr.internal.admin.remoteprincipalmgt.RemotePrincipalAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class DeleteRemotePrincipalsCommand extends TargetableCommand {

    private static final long serialVersionUID = 3520491207253984226L;
    private String[] guids;

    public DeleteRemotePrincipalsCommand() {

    }

    protected void performExecute() throws CommandException, SystemException,
        InsufficientPrivilegeException, DataNotFoundException,
        InvalidArgumentException, ObjectInUseException {
        Executive.execute(this);
    }

    /**
     * Empty because the command produces no result.
     */
    protected void copyResult(TargetableCommand tc) {
    }

    protected boolean hasReturnResult() {
        return false;
    }

    public void reset() {
        guids = null;
    }

    public String[] getGuids() {
        return guids;
    }

    public void setGuids(String[] guids) {
        this.guids = guids;
    }

    protected boolean isReadyToCallExecute() {
        // Both null and a zero-length array count as not ready.
        if ((guids != null) && (guids.length != 0)) {
            return true;
        } else {
            return false;
        }
    }

    private static final class Executive {
        public static void execute(DeleteRemotePrincipalsCommand cmd)
            throws CommandException, SystemException,
            InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ObjectInUseException {
            // Repeats the empty check, so Executive rejects a zero-length array with
            // INSUFFICIENT_DATA even when it is reached without the readiness test.
            if (cmd.guids.length == 0) {
                throw new InvalidArgumentException(
                    "No host GUIDs found to delete.", "INSUFFICIENT_DATA",
                    new Object[] {});
            }
            try {
                RemotePrincipalAdministration remotePrincipalAdmin =
                    ((RemotePrincipalAdministration) ComponentUtils
                        .getBean("RemotePrincipalAdministration"));
                // Deletes run one by one. An exception on any GUID stops the loop and leaves the
                // later GUIDs untouched.
                for (int i = 0; i < cmd.guids.length; i++) {
                    remotePrincipalAdmin.delete(GUID.parse(cmd.guids[i]));
                }
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch (GUID.UnknownGUIDTypeException ugex) {
                // A GUID string that GUID.parse cannot read becomes an INVALID_GUID argument error
                // with no message arguments.
                throw new InvalidArgumentException(ugex.getMessage(),
                    "INVALID_GUID", (Object[]) null);
            } catch (com.rsa.common.ObjectInUseException iex) {
                throw new ObjectInUseException(iex);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            }
        }
    }
}
