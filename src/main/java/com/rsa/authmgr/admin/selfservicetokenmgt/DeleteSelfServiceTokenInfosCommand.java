/*
 * Deletes self service token info records named by GUID strings, set either through the
 * constructor or through setGuids. The nested Executive rejects a null or empty array and fetches
 * the administration bean. It then parses and deletes each GUID in order. Errors from the
 * com.rsa.common layer are rethrown as command-layer exceptions, and GUID problems use the
 * TOKENTYPEMGT_INVALID_GUID key.
 */
package com.rsa.authmgr.admin.selfservicetokenmgt;

import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command is for deleting one or more self service token infos.
 */
public final class DeleteSelfServiceTokenInfosCommand extends TargetableCommand {

    static final long serialVersionUID = 8152164837193898064L;

    private String[] guids = null;

    public DeleteSelfServiceTokenInfosCommand() {

    }

    /**
     * Convenience constructor, equivalent to the no-argument form followed by setGuids.
     */
    public DeleteSelfServiceTokenInfosCommand(String[] guids) {
        setGuids(guids);
    }

    protected void performExecute() throws InvalidArgumentException,
        InsufficientPrivilegeException, DataNotFoundException,
        ObjectInUseException {
        Executive.execute(this);
    }

    protected boolean hasReturnResult() {
        return false;
    }

    protected boolean isReadyToCallExecute() {
        // A non-null but empty array counts as ready; Executive then rejects it.
        return guids != null;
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

    private static final class Executive {

        public static void execute(DeleteSelfServiceTokenInfosCommand cmd)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException, ObjectInUseException {
            // Checks for null as well as length, so Executive throws an argument error rather than
            // a NullPointerException when guids is unset.
            if ((cmd.guids == null) || (cmd.guids.length == 0)) {
                throw new InvalidArgumentException(
                    "No self service token info GUIDs found to delete.",
                    "TOKENTYPEMGT_INVALID_GUID", new Object[] {});
            }
            // The bean is fetched outside the try, so any exception from getBean is not remapped
            // below.
            SelfServiceTokenInfoAdministration selfServiceTokenInfoAdmin =
                ((SelfServiceTokenInfoAdministration) ComponentUtils
                    .getBean("SelfServiceTokenInfoAdministration"));
            try {
                for (int index = 0; index < cmd.guids.length; index++) {
                    GUID delKey = GUID.parse(cmd.guids[index]);
                    // A null from GUID.parse is treated as an invalid GUID. This exception is
                    // already a command-layer type, so it leaves the try unchanged.
                    if (delKey == null) {
                        throw new InvalidArgumentException(
                            "Valid GUID not found",
                            "TOKENTYPEMGT_INVALID_GUID", new Object[] {});
                    }

                    // An exception on one record stops the loop, and records for later GUIDs are
                    // not deleted.
                    selfServiceTokenInfoAdmin.delete(delKey);
                }
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch (GUID.UnknownGUIDTypeException ugex) {
                throw new InvalidArgumentException(ugex.getMessage(),
                    "TOKENTYPEMGT_INVALID_GUID", (Object[]) null);
            } catch (com.rsa.common.ObjectInUseException iex) {
                throw new ObjectInUseException(iex);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                // The common-layer error is rebuilt from its message and key only, with no message
                // arguments.
                throw new InvalidArgumentException(invalidArg.getMessage(),
                    invalidArg.getMessageKey(), (Object[]) null);
            }
        }
    }

}
