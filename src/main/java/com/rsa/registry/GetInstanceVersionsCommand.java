/*
 * Carries an array of InstanceVersionDTO results. setInstanceVersions fills the array, copyResult
 * takes it from another instance of this command, and reset clears it.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;

/**
 * This command returns the products and their versions that 
 * are deployed in this instance.
 */

public class GetInstanceVersionsCommand extends TargetableCommand
{
    private static final long serialVersionUID = -6593879318928865231L;
    private InstanceVersionDTO[] instanceVersions;
    
    @Override
    public void execute() throws InsufficientPrivilegeException, CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException, CommandException, 
    SystemException
    {
        super.execute(target);
    }

    @Override
    protected void copyResult(TargetableCommand tc)
    {
    	// Only the array reference is copied, so both commands share the same array and elements.
    	instanceVersions = ((GetInstanceVersionsCommand) tc).instanceVersions;
    }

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

	@Override
	public void reset()
	{
		// After reset, getInstanceVersions returns null until the array is set again.
		instanceVersions = null;
	}

	public InstanceVersionDTO[] getInstanceVersions()
    {
    	return instanceVersions;
    }

	public void setInstanceVersions(InstanceVersionDTO[] instanceVersions)
    {
    	this.instanceVersions = instanceVersions;
    }

}
