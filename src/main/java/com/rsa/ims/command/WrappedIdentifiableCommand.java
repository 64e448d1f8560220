package com.rsa.ims.command;

import com.rsa.command.TargetableCommand;
import com.rsa.ims.common.IMSGUID;

/**
 * Wraps a TargetableCommand and gives it a generated ID.
 * <code>reset()</code> does nothing on this wrapper.
 */
public class WrappedIdentifiableCommand extends TargetableCommand
{
    private static final long serialVersionUID = -2780518279216917401L;

    private String id;
    private TargetableCommand cmd;
    
    /**
     * Leaves both id and command null so the fields can be filled through the setters.
     */
    public WrappedIdentifiableCommand()
    {        
    }
    
    /**
     * Each wrap gets a fresh generated id, so wrapping the same command twice yields two different
     * ids.
     */
    public WrappedIdentifiableCommand(TargetableCommand cmd)
    {
        this.id = new IMSGUID().getId();
        this.cmd = cmd;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
    
    public void setCommand(TargetableCommand cmd)
    {
        this.cmd = cmd;
    }
    
    public TargetableCommand getCommand()
    {
        return this.cmd;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.Command#reset()
     */
    public void reset()
    {
        //Do Nothing!
    }
}
