/*
 * Callback interface told of a command and its execution type before execution.
 */
package com.rsa.ims.command;

import com.rsa.command.TargetableCommand;

public interface CommandExecutionListener
{

    public abstract void beforeExecute(TargetableCommand cmd, String executionType);

}
