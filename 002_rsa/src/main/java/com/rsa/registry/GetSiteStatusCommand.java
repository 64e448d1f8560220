/*
 * Gathers a snapshot of the registry and keeps it as one SiteStatusDTO on the command. The
 * snapshot holds the primary instance name plus the instances, nodes and components the "Registry"
 * bean returns for null search criteria, each converted to its DTO. performExecute builds the
 * snapshot, copyResult takes it over from another command of the same type, getSiteStatus hands it
 * out, and reset clears it.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.Node;

public final class GetSiteStatusCommand extends TargetableCommand {

	private static final long serialVersionUID = -8618035910305377099L;

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	/**
	 * Result slot. It is null until performExecute or copyResult fills it, and null again after
	 * reset.
	 */
	private SiteStatusDTO siteStatus;

	@Override
	protected void performExecute() throws CommandException, SystemException {
		RegistrationService registrationService = (RegistrationService) ComponentUtils.getBean("Registry");
		try {
			String primaryInstanceName = registrationService.getPrimaryInstance();
			Instance[] instances = registrationService.searchInstances(null);
			// Runs before conversion, so any replication status the registry sets on these
			// Instance objects is carried into the InstanceDTOs.
			registrationService.updateReplicationStatus(instances);
			// Each DTO array has the same length and order as its source array. An empty registry
			// result gives a zero-length array, not null.
			InstanceDTO[] instanceDTOs = new InstanceDTO[instances.length];
			for (int i = 0; i < instances.length; i++) {
				instanceDTOs[i] = Converter.convert(instances[i]);
			}
			Node[] nodes = registrationService.getInstanceNodes(null);
			NodeDTO[] nodeDTOs = new NodeDTO[nodes.length];
			for (int i = 0; i < nodes.length; i++) {
				nodeDTOs[i] = Converter.convert(nodes[i]);
			}
			Component[] components = registrationService.searchComponents(null,
					null, null, null);
			ComponentDTO[] componentDTOs = new ComponentDTO[components.length];
			for (int i = 0; i < components.length; i++) {
				componentDTOs[i] = Converter.convert(components[i]);
			}
			// Assigned only after all three lookups and conversions succeed, so a failure part way
			// leaves any earlier siteStatus unchanged.
			siteStatus = new SiteStatusDTO(primaryInstanceName,instanceDTOs,nodeDTOs,componentDTOs);
		} catch (InsufficientPrivilegeException ex) {
			// The registry's checked privilege exception is rewrapped as the command-layer
			// exception of the same simple name. Other exceptions propagate as they are.
			throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
		}
	}

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget target) throws CommandException, SystemException {
		super.execute(target);
	}

	@Override
	protected void copyResult(TargetableCommand command) {
		// The cast assumes the argument is a GetSiteStatusCommand; any other type throws
		// ClassCastException. The DTO reference is shared, not copied.
		GetSiteStatusCommand commandResult = (GetSiteStatusCommand)command;
		this.siteStatus = commandResult.siteStatus;
	}

	public void reset() {
		siteStatus = null;
	}

	public void setSiteStatus(SiteStatusDTO siteStatus) {
		this.siteStatus = siteStatus;
	}

	public SiteStatusDTO getSiteStatus() {
		return siteStatus;
	}
}
