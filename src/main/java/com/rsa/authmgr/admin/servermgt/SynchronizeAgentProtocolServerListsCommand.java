/*
 * Command with no inputs and no result that runs a server list synchronization. performExecute
 * looks up the ServerListSynchronizer bean by name and calls doSynch(true). A common-layer
 * privilege error is rewrapped as the command-layer InsufficientPrivilegeException.
 * isReadyToCallExecute always returns true, reset has no state to clear, and hasReturnResult
 * reports that there is nothing to copy back.
 */
package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.internal.admin.servermgt.ServerListSynchronizer;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.io.Serializable;

public class SynchronizeAgentProtocolServerListsCommand extends TargetableCommand
    implements Serializable
    {

    public SynchronizeAgentProtocolServerListsCommand() { }

    public void execute() throws InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget commandtarget) throws InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(commandtarget);
    }

    protected void performExecute() throws InsufficientPrivilegeException {
        ServerListSynchronizer serverListSynchronizer = (ServerListSynchronizer)ComponentUtils.getBean("ServerListSynchronizer");
        try {
            // Other failures from doSynch are not caught here and reach the caller unchanged.
            serverListSynchronizer.doSynch(true);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
    }

    protected boolean isReadyToCallExecute() {
       return true;
    }

    public void reset()
    {
    }

    protected boolean hasReturnResult() {
        return false;
    }

    private static final long serialVersionUID = -6895302375379313908L;
}
