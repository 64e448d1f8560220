package com.rsa.command;

import com.rsa.common.SystemException;

import java.util.Properties;

/**
 * A {@link CommandTarget} for in-process execution.
 */
public class LocalTarget extends CommandTarget
{
    private static final long serialVersionUID = 1L;

    public LocalTarget()
    {
    }

    /**
     * Constructs a new LocalTarget.
     *
     * @param props resource properties
     */
    public LocalTarget(final Properties props)
    {
    }

    /**
     * Returns whether a transaction is required.
     *
     * @param cmd the command
     */
    protected final boolean isTransactionRequired(final TargetableCommand cmd)
    {
        // Only tx option 1 counts as required.
        if (cmd.getTxOption() == 1)
        {
            // Option 1 is TX_FRAMEWORK_MANAGED, which is TargetableCommand's default, so a command
            // that does not override getTxOption is treated as requiring a transaction.
            return true;
        }
        return false;
    }

    /**
     * Returns whether a transaction should not be used.
     * 
     * @param cmd the command
     */
    protected final boolean isTransactionNone(final TargetableCommand cmd)
    {
        // Only tx option 2 means no transaction.
        if (cmd.getTxOption() == 2)
        {
           // Neither TX_* constant is 2, so only a command whose getTxOption override returns 2
           // gets here.
           return true;
        }
        return false;
    }

    /**
     * Returns whether a transaction is read only.
     * 
     * @param cmd the command
     */
    protected final boolean isTransactionReadOnly(final TargetableCommand cmd)
    {
        // both category bits 0x40 and 0x02 must be set
        final int cat = cmd.getCmdCategory() & 0x42;
        // Example: category 0x43 masks to 0x42 and is read only; 0x40 alone masks to 0x40 and is
        // not.
        if (cat == 0x42)
        {
            // CMD_CATEGORY_READONLY 'B' (0x42) passes here, while 'A' (0x41) and 'D' (0x44) both
            // mask to 0x40 and do not.
            return true;
        }
        return false;
    }

    /**
     * Returns the command timeout from the command.
     * 
     * @param cmd the command
     */
    protected byte getTxOption(final TargetableCommand cmd)
    {
        return cmd.getTxOption();
    }

    protected final int getCommandTimeout(final TargetableCommand cmd)
    {
        return cmd.getCommandTimeout();
    }

    /**
     * @see com.rsa.command.CommandTarget#executeCommand(com.rsa.command.TargetableCommand)
     */
    @Override
    protected TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException, SystemException
    {
        // Runs in the calling thread, on the very instance the caller passed in.
        cmd.performExecute();
        // Returns the command only when the caller needs it back: background work, a job id or a
        // result; otherwise null.
        if (cmd.isBackgroundCommand() || cmd.getCommandJobId() != null || cmd.hasReturnResult())
        {
            return cmd;
        }
        else
        {
            // With null, TargetableCommand.execute copies nothing back.
            return null;
        }
    }

    /**
     * @see com.rsa.command.CommandTarget#generateCacheableTarget()
     */
    @Override
    public CommandTarget generateCacheableTarget() throws SystemException
    {
        // In-process execution holds no connection, so this same instance can be cached.
        return this;
    }

}
