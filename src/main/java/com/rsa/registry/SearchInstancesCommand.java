package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;

/**
 * Implement a command for <code>Instance</code> search.
 * <p>
 * The search is done on the name.
 * 
 * @see com.rsa.ims.registry.RegistrationService#searchInstances
 */
public final class SearchInstancesCommand extends TargetableCommand {
	private static final long serialVersionUID = 3469061804457782829L;

	private String name;

	private InstanceDTO[] instances;

	/**
	 * Default Constructor.
	 */
	public SearchInstancesCommand() {
	}

	/**
	 * Constructor.
	 * 
	 * @param instanceName
	 *            Instance name to find.
	 */
	public SearchInstancesCommand(final String instanceName) {
		name = instanceName;
	}

	protected byte getTxOption() {
	   // This is the only command in this group with transaction option 1; the others return 0 or
	   // do not override it.
	   return 1;
	}

	protected byte getCmdCategory() {
	   return 66;
	}

	/**
	 * @param instanceName
	 *            Instance name to find.
	 */
	public void setName(final String instanceName) {
		name = instanceName;
	}

	/**
	 * @return The list of instances which match the name used in the search.
	 */
	public InstanceDTO[] getInstances() {
		return instances;
	}

	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	public void execute(final CommandTarget ct) throws CommandException,
			SystemException {
		super.execute(ct);
	}

	protected void performExecute() throws SystemException {
		final RegistrationService registry = (RegistrationService) ComponentUtils
				.getBean("Registry");

		// name may be null, since no isReadyToCallExecute check guards it; how a null name is
		// handled is up to the registry.
		final Instance[] ins = registry.searchInstances(name);
		// The result array matches the registry's result in length and order; an empty match gives
		// an empty array, not null.
		instances = new InstanceDTO[ins.length];

		// loop and convert the <code>Instance</code>
		for (int i = 0; i < ins.length; i++) {
			instances[i] = Converter.convert(ins[i]);
		}
	}

	protected void copyResult(TargetableCommand tc) {
		// Shares the array reference with the executed command instead of copying its elements.
		instances = ((SearchInstancesCommand) tc).instances;
	}

	public void reset() {
		name = null;
		instances = null;
	}

	public String getName() {
		return name;
	}

	/**
	 * Set the <code>Instance</code> objects found, as DTOs.
	 */
	public void setInstances(InstanceDTO[] instancesFound) {
		this.instances = instancesFound;
	}
}
