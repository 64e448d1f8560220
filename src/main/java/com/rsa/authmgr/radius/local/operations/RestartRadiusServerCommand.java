/*
 * Restarts the local RADIUS server through LocalRadiusServerController, stopping it first when
 * needed and then starting it. The command has no fields or result, so reset has nothing to clear
 * and hasReturnResult reports false. Controller configuration and server-state failures are turned
 * into command-package exceptions.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.radius.local.operations.LocalRadiusServerController;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class RestartRadiusServerCommand extends TargetableCommand {
    private static final long serialVersionUID = 1L;

    @Override
    public void execute() throws InvalidConfigurationException, InvalidRadiusServerStateException, CommandException,
            SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget ct) throws InvalidConfigurationException, InvalidRadiusServerStateException,
            CommandException, SystemException {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    @Override
    public void reset() {

    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * This inner private class is used in the execute method to encapsulate the execution.
     * Stops the server unless it is already stopped or failed, then starts it again.
     *
     */
    private static final class Executive {
        public static void performExecute(RestartRadiusServerCommand restartRadiusServerCommand)
                throws CommandException, SystemException {
            // The controller is looked up by its class, so no cast is needed.
            LocalRadiusServerController serverControl = ComponentUtils.getBean(LocalRadiusServerController.class);
            try {
                LocalRadiusServerController.ServerState currentSate = serverControl.getServerState();
                // A stop is issued only when the state is neither STOPPED nor UNRECOVERABLE_ERROR.
                // For example, a server in any other state is stopped and then started, while a
                // STOPPED one is only started.
                if (!(currentSate == LocalRadiusServerController.ServerState.STOPPED)
                        && !(currentSate == LocalRadiusServerController.ServerState.UNRECOVERABLE_ERROR)) {
                    serverControl.stopServer();
                }
                // Start runs in every branch that gets past the state check without an exception.
                serverControl.startServer();
            } catch (com.rsa.common.InvalidConfigurationException e) {
                throw new InvalidConfigurationException(e);
            } catch (com.rsa.authmgr.internal.radius.local.operations.InvalidRadiusServerStateException e) {
                // The internal server-state exception is wrapped in the same-named type from this
                // package.
                throw new InvalidRadiusServerStateException(e);
            }
        }
    }

}
