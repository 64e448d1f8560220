/*
 * Lists the nodes of a registry instance as NodeDTOs. If no instance GUID string is set, the
 * command uses the service's home instance. performExecute fetches the "Registry" bean, chooses
 * the GUID, asks for that instance's nodes and converts each one through Converter. GUID parse
 * failures and InsufficientPrivilege exceptions are rethrown in their command-layer forms.
 * copyResult takes over the node array from another command of this type, and reset clears both
 * the input and the result.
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

public class GetInstanceNodesCommand extends TargetableCommand{

	private String instance;
	private NodeDTO[] nodes;
	
	public GetInstanceNodesCommand() {
	}
	
	public GetInstanceNodesCommand(String instance) {
		this.instance = instance;
	}
	
	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public NodeDTO[] getNodes() {
		return nodes;
	}

	public void setNodes(NodeDTO[] nodes) {
		this.nodes = nodes;
	}
	
	@Override
	protected void copyResult(TargetableCommand command) {
		nodes = ((GetInstanceNodesCommand) command).nodes;
	}
	
	@Override
	protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException {
		RegistrationService m = (RegistrationService)ComponentUtils.getBean("Registry");
		
		try {
			GUID instanceGUID = null;
			// A null instance is valid input and means the home instance, so this command has no
			// readiness check on its input. An empty string is not treated this way; it goes to
			// GUID.parse.
			if (instance == null) {
				instanceGUID = m.getHomeInstanceID();
			} else {
				instanceGUID = GUID.parse(instance);
			}
			Node[] arr = m.getInstanceNodes(instanceGUID);
			// The result array matches the service's array in length and order, so an instance
			// with no nodes gives an empty array, not null.
			nodes = new NodeDTO[arr.length];
			for (int i = 0; i < arr.length; i++) {
				nodes[i] = Converter.convert(arr[i]);
			}
		} catch (GUID.UnknownGUIDTypeException e) {
			// The message here, "Invalid GUID", differs from the "Bad InstanceID" text used by the
			// other commands; the error code INVALID_GUID is the same.
			throw new InvalidArgumentException("Invalid GUID","INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		}
	}

	@Override
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, CommandException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget a_target)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			CommandException {
		super.execute(a_target);
	}
	
	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}
	
	/**
	 * Clears the node result as well as the input. Reusing the command without setting instance
	 * afterwards therefore queries the home instance.
	 */
	public void reset() {
		instance = null;
		nodes = null;
	}
	
	/** Unique serial ID. */
	private static final long serialVersionUID = -6705333713685110286L;
	
}
