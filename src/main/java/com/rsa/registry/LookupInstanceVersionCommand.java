/*
 * Carries an instance GUID in and an InstanceVersionDTO out through the TargetableCommand flow.
 * The GUID comes from the constructor or setter, and isReadyToCallExecute requires it to be
 * non-null. copyResult takes the version DTO from another LookupInstanceVersionCommand, and reset
 * clears both fields so the object can be reused.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;

public class LookupInstanceVersionCommand extends TargetableCommand {

	private static final long serialVersionUID = -3406706648526967482L;
	private String instanceGuid;
	private InstanceVersionDTO versionDto;
	
	public LookupInstanceVersionCommand() {
		instanceGuid = null;
	}
	
	public LookupInstanceVersionCommand(String instanceGuid) {
		this.instanceGuid = instanceGuid;
	}
	
	public void execute() throws InsufficientPrivilegeException,
	CommandException, SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget ct) throws InsufficientPrivilegeException,
	CommandException, SystemException {
		super.execute(ct);
	}
	
	public void reset() {
		instanceGuid = null;
		versionDto = null;
	}
	
	protected void copyResult(TargetableCommand tc) {
		// The cast throws ClassCastException if tc is another command type; only the DTO is
		// copied, and this object's GUID stays as it was set.
		versionDto = ((LookupInstanceVersionCommand) tc).versionDto;
	}
	
	protected byte getTxOption() {
		return 0;
	}
	
	protected byte getCmdCategory() {
		return 66;
	}

	protected boolean isReadyToCallExecute() {
		// A null GUID reports not ready, but an empty string still passes.
		return ((instanceGuid != null) ? true : false);
	}
	
	public String getInstanceGuid() {
		return instanceGuid;
	}
	
	public void setInstanceGuid(String instanceGuid) {
		this.instanceGuid = instanceGuid;
	}
	
	public InstanceVersionDTO getInstanceVersion() {
		return versionDto;
	}
	
	/**
	 * Client applications read this attribute with
	 * <code>getInstanceVersion</code>.
	 * 
	 * @param versionDto
	 */
	public void setInstanceVersion(final InstanceVersionDTO versionDto) {
		this.versionDto = versionDto;
	}
}
