/*
 * Lists the nodes of one instance as NodeDTOs. The instance GUID string is optional; when it is
 * null, the registry's home instance ID is used. Each Node the registry returns goes through
 * Converter. copyResult copies the node array, and reset clears both the input and the result.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Node;

public class GetInstanceNodesCommand extends TargetableCommand
{
    private static final long serialVersionUID = -6705333713685110286L;
	
    private String    instance;
	private NodeDTO[] nodes;

    public GetInstanceNodesCommand() {}
    
    public GetInstanceNodesCommand(String instance)
    {
    	this.instance = instance;
    }

    public String getInstance()
    {
    	return instance;
    }
    
    public void setInstance(String instance)
    {
    	this.instance = instance;
    }
    
    public NodeDTO[] getNodes()
    {
        return nodes;
    }
    public void setNodes(NodeDTO[] nodes)
    {
        this.nodes = nodes;
    }
    
    @Override
    protected void copyResult(TargetableCommand tc)
    {
    	nodes = ((GetInstanceNodesCommand) tc).nodes;
    }

	@Override
	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException
	{
		RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
		
    	try
    	{
    		// no instance given: use the home instance
    		GUID instanceID;
    		// Replacing null with the home instance keeps this command to a single instance, since
    		// GetSiteStatusCommand passes null to getInstanceNodes to get every node in the site.
    		if (instance == null)
    			instanceID = registry.getHomeInstanceID();
    		else 
    			instanceID = GUID.parse(instance);

    		Node[] results = registry.getInstanceNodes(instanceID);
    		
    		// The result is sized to the registry's answer, so an instance with no nodes gives an
    		// empty array, not null.
    		nodes = new NodeDTO[results.length];
    		for (int i = 0; i < results.length; i++)
    			nodes[i] = Converter.convert(results[i]);
    	}
    	catch(GUID.UnknownGUIDTypeException e)
    	{
    		// A GUID string that cannot be parsed becomes an invalid argument with code
    		// INVALID_GUID.
    		throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
    	}
    	catch (com.rsa.common.InsufficientPrivilegeException e)
    	{
    		throw new InsufficientPrivilegeException(e);
    	}
	}

	@Override
	public void execute() throws InvalidArgumentException,
	        InsufficientPrivilegeException, CommandException
	{
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
            InsufficientPrivilegeException, CommandException
    {
    	super.execute(cmdTarget);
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
		instance = null;
		// Clearing instance as well means a reused command falls back to the home instance unless
		// a new one is set.
		nodes = null;
	}
}
