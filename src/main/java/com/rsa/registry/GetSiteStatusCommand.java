package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.Node;

/**
 * This command can be used to get the primary instance of the site and
 * a list of instances and nodes in the site.
 *
 */
public final class GetSiteStatusCommand extends TargetableCommand
{ 
	private static final long serialVersionUID = -8618035910305377099L;
	
	/**
	 * Holds the primary instance and all instances and nodes, built together in one run.
	 */
	private SiteStatusDTO siteStatus;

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
	protected void performExecute() throws CommandException, SystemException
	{
		// The registry is looked up by bean name on every run.
		RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
		
		try 
		{
			String primaryInstance = registry.getPrimaryInstance();

			Instance[] instances = registry.searchInstances(null /* criteria not specified */);
			// Must run before the conversion loop, because Converter reads each instance's
			// replication status when it builds the DTO.
			registry.updateReplicationStatus(instances);
			InstanceDTO[] instanceDTOs = new InstanceDTO[instances.length];
			for (int i = 0; i < instances.length; i++)
			{
				instanceDTOs[i] = Converter.convert(instances[i]);
			}
			
			/* getInstanceNodes() treats null instanceID param to mean all nodes in the site */
			Node[] nodes = registry.getInstanceNodes(null);
			// DTO arrays have the same length and order as the registry results; empty results
			// give empty arrays.
			NodeDTO[] nodeDTOs = new NodeDTO[nodes.length];
			for (int i = 0; i < nodes.length; i++)
			{
				nodeDTOs[i] = Converter.convert(nodes[i]);
			}
			
			/* Build the DTO containing the primary instance, list of instances and nodes */
			siteStatus = new SiteStatusDTO(primaryInstance, instanceDTOs, nodeDTOs);
		
		} 
		catch (InsufficientPrivilegeException e) 
		{
			// Only the privilege exception is translated, into the command-layer type of the same
			// simple name, hence the qualified name. Any other exception passes through unchanged.
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		}
		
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

	/**
	 * Shares the DTO reference from the command that ran.
	 */
	@Override
	protected void copyResult(TargetableCommand targetableCommand)
	{
		siteStatus = ((GetSiteStatusCommand)targetableCommand).siteStatus;
	}

	@Override
	public void reset()
	{
		siteStatus = null;
	}

	public void setSiteStatus(SiteStatusDTO siteStatus)
    {
    	this.siteStatus = siteStatus;
    }

	public SiteStatusDTO getSiteStatus()
    {
    	return siteStatus;
    }
}
