/*
 * Deletes a batch of trusts named by GUID strings. performExecute first checks readiness itself
 * and throws INSUFFICIENT_DATA when the array is null or empty. It then hands the command to the
 * nested Executive, which fetches the TrustAdministration bean and deletes the entries one at a
 * time in array order. Each library-layer exception is rewrapped as the command-layer exception of
 * the same name, and an unparsable GUID becomes InvalidArgumentException with code INVALID_GUID.
 * reset clears the array, so new GUIDs must be set before the command runs again.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.UpdateFirewallSettingsException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command object to support SecurID Trust deletion.
 */
public final class DeleteTrustsCommand extends TargetableCommand {

    private static final long serialVersionUID = 781794450437885045L;
    /**
     * GUID strings of the trusts to delete, processed in array order; null until setGuids and
     * after reset.
     */
    private String[] guids = null;

    /**
     * Constructor.
     */
    public DeleteTrustsCommand() {
        super();
    }

    public void execute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, CommandException,
            SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
            ConcurrentUpdateException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException,
            UpdateFirewallSettingsException {

        // check parameters
        if (!isReadyToCallExecute()) {
            // The check is repeated inside performExecute itself, so a call that reaches this
            // method with a null or empty array fails with INSUFFICIENT_DATA instead of quietly
            // deleting nothing.
            throw new InvalidArgumentException("Trust guid is required", "INSUFFICIENT_DATA");
        }

        Executive.performExecute(this);
    }

    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // Example: null or new String[0] gives false; {"x"} gives true, even though "x" may later
        // fail to parse.
        if ((guids == null) || (guids.length < 1)) {
            return false;
        }
        return true;
    }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        guids = null;
    }

    public String[] getGuids() {
        return guids;
    }

    public void setGuids(String[] trusts) {
        this.guids = trusts;
    }

    /**
     * Executive class.
     */
    private static final class Executive {

        /**
         * Constructor.
         */
        private Executive() {
            // Do nothing
        }

        /**
         * Execute the delete, deleting each trust by its GUID.
         */
        private static void performExecute(DeleteTrustsCommand cmd)
                                    throws InsufficientPrivilegeException,
                                           DataNotFoundException,
                                           InvalidArgumentException,
                                           ConcurrentUpdateException,
                                           UpdateFirewallSettingsException {

            // The bean lookup sits outside the try, so the exception mapping below covers only
            // GUID parsing and the delete calls.
            TrustAdministration trustAdmin = (TrustAdministration)ComponentUtils.getBean("TrustAdministration");

            try {
                if (cmd.guids != null) {
                    for (int i = 0; i < cmd.guids.length; i++) {
                        // Null and empty entries are refused by position, while a string of only
                        // spaces is not caught here and goes on to GUID.parse. Because deletion
                        // happens inside the loop, earlier entries have already been passed to
                        // delete when a later one fails. Example: {"g1", ""} passes g1 to delete
                        // and then throws, naming index 1.
                        if (cmd.guids[i] == null || cmd.guids[i].equalsIgnoreCase("")) {
                            throw new InvalidArgumentException("Invalid trust GUID specified in index: " + i,
                                "INSUFFICIENT_DATA");
                        }
                        trustAdmin.delete(GUID.parse(cmd.guids[i]));
                    }
                }
            } catch (GUID.UnknownGUIDTypeException ugte) {
                // The parser's message is kept and paired with the INVALID_GUID code.
                throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
            } catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new DataNotFoundException(dnfe);
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.ConcurrentUpdateException cue) {
                throw new ConcurrentUpdateException(cue);
            } catch (com.rsa.common.InvalidArgumentException iae) {
                throw new InvalidArgumentException(iae);
            }

        }
    }
}
