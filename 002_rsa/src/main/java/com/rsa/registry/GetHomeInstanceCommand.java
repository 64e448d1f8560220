/*
 * Reports the home instance's GUID as a typed string, read from HomeInstanceID and not from the
 * registry service. There are no inputs: after execute, getGuid returns the result, copyResult
 * copies it from another command of the same type, and reset clears it. The command uses
 * transaction option 0 and category 66, like the other queries here.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.common.HomeInstanceID;

public final class GetHomeInstanceCommand extends TargetableCommand {
	private String guid;

	public GetHomeInstanceCommand() {
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}
	
	public String getGuid() {
		return guid;
	}
	
	public void reset() {
		guid = null;
	}
	
	protected void copyResult(TargetableCommand command) {
		guid = ((GetHomeInstanceCommand)command).guid;
	}
	
	public void execute() throws CommandException, SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget t) throws CommandException, SystemException {
		super.execute(t);
	}
	
	@Override
	protected void performExecute() throws SystemException {
		// The value is read directly, so no registry exception mapping is needed; only
		// SystemException is declared.
		guid = HomeInstanceID.get().getTypedGuid();
	}
	
	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	/** Unique serial ID. */
	private static final long     serialVersionUID = -6843214178256182965L;
}
