/*
 * Sets its result to the typed GUID string of HomeInstanceID, without calling the registry.
 * copyResult and reset copy or clear that single field.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.common.HomeInstanceID;

/**
 * This can be used to get the GUID for the home instance.
 */
public final class GetHomeInstanceCommand extends TargetableCommand
{ 
	private static final long serialVersionUID = -6843214178256182965L;
	
	/** Result of the command. */
    private String guid;

	@Override
	protected byte getTxOption()
	{
		return 0;
	}
	
	@Override
	protected byte getCmdCategory()
	{
		return 66;
	}

	public String getGuid()
	{
		return guid;
	}
	
	@Override
	public void reset()
	{
		guid = null;
	}
    
    @Override
    protected void copyResult(TargetableCommand targetableCommand)
    {
    	 // The cast means the argument must be a GetHomeInstanceCommand.
    	 guid = ((GetHomeInstanceCommand)targetableCommand).guid;
    }

    @Override
    public void execute() throws CommandException, SystemException
    {
    	super.execute();
    }

	@Override
	public void execute(CommandTarget cmdTarget) throws CommandException, SystemException
	{
		super.execute(cmdTarget);
	}

	@Override
	protected void performExecute() throws SystemException
	{
		// Any value set earlier through setGuid is overwritten here.
		guid = HomeInstanceID.get().getTypedGuid();
	}

	public void setGuid(String instance)
	{
		guid = instance;
	}
}
