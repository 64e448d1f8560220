/*
 * Deletes agent protocol server lists given as an array of GUID strings and returns no result. The
 * array comes from the constructor or the setter. The nested Executive rejects an empty array,
 * then parses and deletes the entries one at a time in array order through the
 * ServerListAdministration bean. A failure stops the loop at that entry, and entries before it
 * have already been passed to delete. Errors from the com.rsa.common layer are rethrown as their
 * command-layer counterparts.
 */
package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * <code>DeleteAgentProtocolServerListsCommand</code>.
 */
public final class DeleteAgentProtocolServerListsCommand extends TargetableCommand {

    static final long serialVersionUID = -3823703799542912680L;

    public DeleteAgentProtocolServerListsCommand() {}

    public DeleteAgentProtocolServerListsCommand(
            String[] apsListGuids) {
        // The array reference is stored as given, so any change the caller makes to it before
        // execution is what gets deleted.
        this.agentProtocolServerListGuids = apsListGuids;
    }

    public void execute()
        throws InvalidArgumentException,
               InsufficientPrivilegeException,
               DataNotFoundException, ObjectInUseException,
               CommandException, SystemException {

        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
        throws InvalidArgumentException,
               InsufficientPrivilegeException,
               DataNotFoundException, ObjectInUseException,
               CommandException, SystemException {

        super.execute(cmdTarget);
    }

    protected void performExecute()
        throws InvalidArgumentException,
               InsufficientPrivilegeException,
               DataNotFoundException, ObjectInUseException {

        // Executive reads agentProtocolServerListGuids directly from this instance.
        Executive.execute(this);
    }

    protected boolean hasReturnResult() {
        // Deletion yields nothing to hand back, which is why copyResult is empty.
        return false;
    }

    protected boolean isReadyToCallExecute() {
        // Only null blocks execution here; an empty array passes and is rejected later in
        // Executive with INSUFFICIENT_DATA.
        return this.agentProtocolServerListGuids != null;
    }

    protected void copyResult(TargetableCommand tc) {}

    public void reset() {
    	agentProtocolServerListGuids = null;
    }

    public String[] getAgentProtocolServerListGuids() {
        return this.agentProtocolServerListGuids;
    }

    public void setAgentProtocolServerListGuids(String[] argAgentProtocolServerListGuids) {
        this.agentProtocolServerListGuids = argAgentProtocolServerListGuids;
    }

    private static final class Executive {

        private Executive() {}

        public static void execute(DeleteAgentProtocolServerListsCommand cmd)
            throws InvalidArgumentException,
                   InsufficientPrivilegeException,
                   DataNotFoundException, ObjectInUseException {

            // A zero-length array is treated as missing input rather than as a successful no-op.
            if (cmd.agentProtocolServerListGuids.length == 0) {
                throw new InvalidArgumentException(
                        "No host GUIDs found to delete.",
                        "INSUFFICIENT_DATA", new Object[] { });
            }

            try {
                // Get the server list administration bean
            	ServerListAdministration serverListAdmin = (ServerListAdministration) ComponentUtils.getBean("ServerListAdministration");

                // Entries are processed in order. For example, with three GUIDs where the second
                // cannot be parsed, the first has already been passed to delete, and the third is
                // never reached.
                for(int i = 0; i < cmd.agentProtocolServerListGuids.length; ++i) {
                	// GUID.parse throws UnknownGUIDTypeException for a string whose type it cannot
                	// resolve; that case is reported below as INVALID_GUID. The same false flag is
                	// passed for every entry.
                	serverListAdmin.delete(GUID.parse(cmd.agentProtocolServerListGuids[i]), false);
                }

            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            	// Each catch rethrows the com.rsa.common exception as the command-layer type of
            	// the same name, passing the original to its constructor.
            	throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch(GUID.UnknownGUIDTypeException ugex) {
                throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID", (Object [])null);
            } catch(com.rsa.common.ObjectInUseException iex) {
                throw new ObjectInUseException(iex);
            } catch(com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            } 
        }
    }

    /**
     * Stays null until set, which keeps isReadyToCallExecute false.
     */
    private String[] agentProtocolServerListGuids = null;
}
