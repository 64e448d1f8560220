/*
 * Command target that returns each command it is given unchanged and serves as its own cacheable
 * target.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;

public class DummyCommandTarget
        extends CommandTarget
{
    /**
     * Performs no work, so the same command object comes back.
     */
    protected TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException, SystemException
    {
        return cmd;
    }
    
    public CommandTarget generateCacheableTarget() throws SystemException
    {
        return this;
    }
}
