package com.rsa.command;

import com.rsa.common.SystemException;

/**
 * Server-side worker of a command that has no <code>performExecute</code> of
 * its own. The executive of command class <code>XCommand</code> is the bean
 * named <code>XCommandExecutive</code>; {@link TargetableCommand#performExecute()}
 * hands the command to it.
 * 
 * @param <T> the command type this executive runs
 */
public interface TargetableCommandExecutive<T extends TargetableCommand>
{
    /**
     * Code to handle the execution of the command.
     * 
     * @param cmd the command to execute; results are set on it
     * @throws CommandException
     * @throws SystemException
     */
    void performExecute(T cmd) throws CommandException, SystemException;
}
