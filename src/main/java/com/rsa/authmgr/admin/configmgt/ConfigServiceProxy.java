package com.rsa.authmgr.admin.configmgt;

import com.rsa.authmgr.admin.configmgt.command.ProcessAgentConfigurationRequestCommand;
import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationRequestDTO;
import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationResponseDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.exception.InsufficientPrivilegeException;

/**
 * Spring Bean Object for communicating with the remote application.
 *
 */
public class ConfigServiceProxy {
	
	public static final String BEAN_NAME = "ConfigServiceProxy";

	/** Usual Spring boilerplate for CommandTarget to be injected. */
	private CommandTarget commandTarget;
	
	/** Sets the CommandTarget the commands are executed against. */
	public final void setCommandTarget(CommandTarget commandTarget) {
		this.commandTarget = commandTarget;
	}
	
	/** 
	 * Sends the request to lookup agent configuration data by agent name.  
	 * @param request DTO containing the request for agent configuration data.
	 * @return DTO containing the response to the request for agent configuration data.
	 * @throws InsufficientPrivilegeException
	 * @throws CommandException 
	 */
	public final AgentConfigurationResponseDTO processLookupByAgentName(final AgentConfigurationRequestDTO request)  
		throws InsufficientPrivilegeException, CommandException {
		ProcessAgentConfigurationRequestCommand command = new ProcessAgentConfigurationRequestCommand();
		command.setConfigRequest(request);
		command.execute(commandTarget.generateCacheableTarget());
		return command.getConfigResponse();
	}
}
