package com.rsa.command;

import com.rsa.common.SystemException;

/**
 * <p>
 * This class represents a target that automatically validates commands
 * against the specified session. It delegates the actual execution of the
 * command to the target server engine.
 * 
 */
public class ValidatingTarget extends CommandTarget
{
    /**
     * CommandServerEngine is the excecution engine to use.
     */
    private final CommandServerEngine engine;
    
    /**
     * The session to validate commands against
     */
    private final String sessionId;

    /**
     * Neither argument is checked here; a null engine fails only when a command is executed.
     */
    public ValidatingTarget(String sessionId, CommandServerEngine engine)
    {
        this.engine   = engine;
        this.sessionId = sessionId;
    }
    
    /**
     * Executes the command through the command server engine against this
     * target's session.
     * 
     * @param cmd the command to execute
     * @return the executed command
     * @throws CommandException if an error occurs in command execution
     * @throws SystemException if an error occurs internally
     */
    @Override
    protected TargetableCommand executeCommand(TargetableCommand cmd) throws CommandException,
            SystemException
    {
        // Each command is validated against the session id fixed at construction, not against the
        // caller's own session.
        return engine.executeCommand(sessionId, cmd);
    }
    
    /**
     * The instance holds only final fields, so it can be cached as it is.
     */
    public CommandTarget generateCacheableTarget() throws SystemException
    {
        // This target is its own cacheable form.
        return this;
    }
}
