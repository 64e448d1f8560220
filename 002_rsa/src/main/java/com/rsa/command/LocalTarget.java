package com.rsa.command;

import com.rsa.common.SystemException;

import java.util.Properties;

/**
 * Local target implementation.
 */


public class LocalTarget implements CommandTarget {

    private static final long serialVersionUID = 1L;

    public LocalTarget() {
        // empty
    }

    /**
     * The properties are ignored; this constructor lets the target be built by reflection with a
     * Properties argument.
     */
    public LocalTarget(Properties prop) {
    }


    /**
     * @see com.rsa.command.CommandTarget#generateCacheableTarget()
     */
    public CommandTarget generateCacheableTarget() throws SystemException {

        // A local target holds no connection state, so the instance itself is returned as the
        // cacheable target.
        return this;
    }

    protected boolean isTransactionRequired(TargetableCommand cmd) {
        return cmd.getTxOption() == 1;
    }

    protected byte getTxOption(TargetableCommand cmd) {
        return cmd.getTxOption();
    }

    protected int getCommandTimeout(TargetableCommand cmd) {
        return cmd.getCommandTimeout();
    }

    /**
     * Perform execute on the specified command.
     *
     * @param cmd
     *            the <code>TargetableCommand</code> to be executed on the local
     *            host.
     * @return The part of the <code>TargetableCommand</code> to be serialized
     *         back to the caller.
     * @throws CommandException
     *             If any error occurs while running the command.
     * @throws SystemException
     *             If any error occurs before the command has begun.
     */
    public TargetableCommand executeCommand(TargetableCommand cmd)
            throws CommandException, SystemException {
        // Runs in the caller's thread. The command comes back only when it is a background
        // command, has a job ID, or has a result; otherwise null.
        cmd.performExecute();
        return cmd.isBackgroundCommand() || cmd.getCommandJobId() != null
                || cmd.hasReturnResult() ? cmd : null;
    }
}
