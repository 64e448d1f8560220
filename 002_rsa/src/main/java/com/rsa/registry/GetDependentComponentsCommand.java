/*
 * Looks up the components that depend on a given component code within an instance, and holds them
 * as ComponentDTOs. Callers set the instance GUID string and the code, then call execute;
 * afterwards getDependents returns the result. performExecute asks the "Registry" service bean,
 * converts each returned Component through Converter, and maps DataNotFound and GUID parse
 * failures to command-layer exceptions. copyResult takes over the dependents array from another
 * instance of this command. reset clears both the inputs and the result.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

public final class GetDependentComponentsCommand extends TargetableCommand {
	private String instanceGuid;
	private String componentCode;
	private ComponentDTO[] dependents;
	
	public GetDependentComponentsCommand() {
	}
	
	public GetDependentComponentsCommand(String instanceGuid, String componentCode) {
		this.instanceGuid = instanceGuid;
		this.componentCode = componentCode;
	}
	
	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}
	
	public void setInstanceGuid(String instanceGuid) {
		this.instanceGuid = instanceGuid;
	}
	
	public void setComponentCode(String componentCode) {
		this.componentCode = componentCode;
	}
	
	/**
	 * Returns null before a successful execute and after reset. Otherwise it returns the same
	 * array that was filled or copied in, not a copy of it.
	 */
	public ComponentDTO[] getDependents() {
		return dependents;
	}
	
	protected boolean isReadyToCallExecute() {
		// Accepts an empty instanceGuid but not an empty code; the same check is used in
		// DeregisterComponentCommand.
		return (   (instanceGuid != null)
				&& (componentCode != null) && (componentCode.length() > 0));				
	}
	
	public void execute()   throws DataNotFoundException, 
	                               InvalidArgumentException, 
	                               CommandException, 
	                               SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget t) throws  DataNotFoundException, 
			                                     InvalidArgumentException, 
			                                     CommandException, 
			                                     SystemException {
		super.execute(t);
	}
	
	@Override
	protected void performExecute() throws CommandException, SystemException {
		RegistrationService m = (RegistrationService)ComponentUtils.getBean("Registry");
		
		try {
			Component[] arr = m.getDependentComponents(GUID.parse(instanceGuid), componentCode);
			// The result array is sized from the service's array, so an empty service result gives
			// an empty array, not null. Each slot i holds the conversion of arr[i], in the same
			// order.
			dependents = new ComponentDTO[arr.length];
			for (int i = 0; i < arr.length; i++) {
				dependents[i] = Converter.convert(arr[i]);
			}
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		} catch (GUID.UnknownGUIDTypeException ex) {
			throw new InvalidArgumentException("Bad InstanceID","INVALID_GUID");
		}
	}

	/**
	 * The cast assumes the argument is also a GetDependentComponentsCommand. The array reference
	 * is shared, not copied.
	 */
	protected void copyResult(TargetableCommand command) {
		this.dependents = ((GetDependentComponentsCommand)command).dependents;
	}

	public void reset() {
		instanceGuid = null;
		componentCode = null;
		dependents = null;
	}
	
	public String getInstanceGuid() {
		return instanceGuid;
	}
	
	public String getComponentCode() {
		return componentCode;
	}

	public void setDependents(ComponentDTO[] dependents) {
		this.dependents = dependents;
	}
	
	/** Unique serial ID. */
	private static final long      serialVersionUID = -8788300398133307091L;
}
