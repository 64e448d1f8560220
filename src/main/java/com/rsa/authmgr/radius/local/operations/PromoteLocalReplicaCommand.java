/*
 * Promotes the local replica RADIUS server by calling promoteThisReplica on the
 * PromoteReplicaAdministration component and keeps its boolean answer in status. Both execute
 * overloads defer to TargetableCommand, and performExecute delegates to the nested Executive.
 * copyResult carries status across from another instance. Admin-layer configuration and
 * server-state failures are converted to this package's exception types.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.radius.local.operations.PromoteReplicaAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to promote the replica radius server.
 *
 */
public class PromoteLocalReplicaCommand extends TargetableCommand {
    /**
     * Holds the boolean returned by promoteThisReplica; it is false before a run and after reset.
     */
    private boolean status;
    private static final long serialVersionUID = -6248055044771694131L;

    public void execute() throws InvalidConfigurationException, InvalidRadiusServerStateException, CommandException,
            SystemException {
        super.execute();
    }

    public void execute(CommandTarget ct) throws InvalidConfigurationException, InvalidRadiusServerStateException,
            CommandException, SystemException {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    /**
     * Copy the results from result of a successful execution to the command itself.
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        PromoteLocalReplicaCommand result = (PromoteLocalReplicaCommand) tc;
        this.status = result.getStatus();
    }

    public boolean getStatus() {
        return this.status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * Resets the stored status.
     *
     */
    public void reset() {
        status = false;
    }

    protected boolean hasReturnResult() {
        // Declares that the command returns a result, which copyResult reads as status.
        return true;
    }

    /**
     * This inner private class is used in the execute method to encapsulate the execution.
     *
     */
    private static final class Executive {

        /**
         * perform the execution of the command.
         *
         * @param cmd
         * @throws CommandException
         * @throws SystemException
         */
        public static void performExecute(PromoteLocalReplicaCommand cmd) throws InvalidConfigurationException,
                InvalidRadiusServerStateException, CommandException, SystemException {
            // The admin component is looked up by bean name and cast on each execution.
            PromoteReplicaAdministration admin = (PromoteReplicaAdministration) ComponentUtils.getBean("PromoteReplicaAdministration");

            try {
                // If promoteThisReplica throws, status keeps its earlier value.
                cmd.status = admin.promoteThisReplica();
            } catch (com.rsa.common.InvalidConfigurationException invConfigExp) {
                throw new InvalidConfigurationException(invConfigExp);
            } catch (com.rsa.authmgr.internal.radius.local.operations.InvalidRadiusServerStateException invalidServerState) {
                // The unqualified InvalidRadiusServerStateException is the one in this package, so
                // the internal exception is wrapped as its cause. The configuration exception is
                // handled the same way with the command-package type.
                throw new InvalidRadiusServerStateException(invalidServerState);
            }
        }

    }
}
