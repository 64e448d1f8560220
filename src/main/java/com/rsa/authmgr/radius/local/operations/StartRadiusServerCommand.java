package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.radius.local.operations.LocalRadiusServerController;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Starts the RADIUS server of the machine the command is sent to.
 */
public class StartRadiusServerCommand extends TargetableCommand {
    private static final long serialVersionUID = 1L;

    @Override
    public void execute() throws InvalidConfigurationException, InvalidRadiusServerStateException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget ct) throws InvalidConfigurationException, InvalidRadiusServerStateException, CommandException, SystemException {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    /**
     * The command has no fields to clear.
     */
    public void reset() {
    }

    @Override
    protected boolean hasReturnResult() {
        // Nothing is copied back, because the command only asks the server to start.
        return false;
    }

    private static final class Executive {
        public static void performExecute(StartRadiusServerCommand cmd) throws CommandException, SystemException {
            // Fetched on each run, so the serialized command carries no controller reference.
            LocalRadiusServerController serverControl = ComponentUtils.getBean(LocalRadiusServerController.class);
            try {
                serverControl.startServer();
            } catch (com.rsa.common.InvalidConfigurationException e) {
                // Each service exception becomes its command-layer counterpart of the same simple
                // name, built from the original.
                throw new InvalidConfigurationException(e);
            } catch (com.rsa.authmgr.internal.radius.local.operations.InvalidRadiusServerStateException e) {
                throw new InvalidRadiusServerStateException(e);
            }
        }
    }
}
