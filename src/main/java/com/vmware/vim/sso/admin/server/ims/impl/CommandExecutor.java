package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;

import java.util.Collection;

/**
 * Interface for pluggable command executors.
 */
public interface CommandExecutor {

    /**
     * Executes command.
     *
     * @param cmd
     *            command to be executed
     * @throws CommandException
     *             command execution error
     */
    void execute(TargetableCommand cmd) throws CommandException;

    /**
     * Executes composite command built from the given commands.
     *
     * @param commands
     *            commands to be executed
     * @throws CommandException
     *             command execution error
     */
    void execute(Collection<? extends TargetableCommand> commands) throws CommandException;
}
