package com.rsa.security.keymanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;

/**
 * Synchronizes configuration properties for the key manager.
 * 
 */
public class SynchronizePropertiesCommand extends TargetableCommand {
	/**
	 * @see com.rsa.command.Command#execute()
	 */
	public void execute() throws InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}
	
	/**
	 * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
	 */
	public void execute(CommandTarget target) throws InsufficientPrivilegeException, CommandException, SystemException {
		super.execute(target);
	}
	
	/**
	 * @see com.rsa.command.Command#reset()
	 * This command does not need to clean up any resources. 
	 */
	public void reset() {
		
	}
	
	/**
	 * Transaction option 1, with its own category 68, unlike the key commands' 66.
	 */
	protected byte getTxOption() {
		return 1;
    }
	
	protected byte getCmdCategory()
	{
		return 68;
	}

	private static final long serialVersionUID = 8268965877376262741L;

}
