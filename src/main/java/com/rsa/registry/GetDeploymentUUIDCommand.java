/*
 * Fetches the deployment UUID from the registry and keeps it as a string. performExecute hands the
 * command to the nested Executive, which writes the result straight into the command's field.
 * copyResult copies that field from another instance of this command, and reset clears it.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

/** 
 * Returns the deployment UUID.
 */
public final class GetDeploymentUUIDCommand extends TargetableCommand
{
    private static final long serialVersionUID = 2060136849590334608L;

    private String deploymentUUID;
    
    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }

    public String getDeploymentUUID() 
    {
        return deploymentUUID;
    }

    public void setDeploymentUUID(String deploymentUUID) 
    {
        this.deploymentUUID = deploymentUUID;
    }
    
    @Override
    public void reset()
    {
        deploymentUUID = null;
    }
    
    
    @Override
    protected void copyResult(TargetableCommand targetableCommand)
    {
        // The argument is cast, so any other command type throws ClassCastException.
        deploymentUUID = ((GetDeploymentUUIDCommand)targetableCommand).deploymentUUID;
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
	protected void performExecute() throws DataNotFoundException,
			InsufficientPrivilegeException
    {
    	GetDeploymentUUIDCommand.Executive.performExecute(this);
    }
    
    private static final class Executive
    {
	    private static void performExecute(GetDeploymentUUIDCommand cmd)
				throws DataNotFoundException, InsufficientPrivilegeException
	    {
	    	// The bean is looked up by its type here, whereas the other registry commands look it
	    	// up by the name "Registry".
	    	RegistrationService registry = ComponentUtils.getBean(RegistrationService.class);
	
			try
			{
				// The UUID is stored as its toString text.
				cmd.deploymentUUID = registry.getDeploymentUUID().toString();
			}
			catch (com.rsa.common.DataNotFoundException e)
			{
				// Registry exceptions are wrapped in the command package's exceptions of the same
				// name, with the original kept as the cause.
				throw new DataNotFoundException(e);
			}
			catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException(e);
			}
	    }
    }
}
