/*
 * Adds a new agent configuration with its server connections and keeps the typed GUID of the
 * created record. Callers set the policy DTO and the connection array. performExecute gets the
 * AgentConfigPolicyAdministration component, converts both DTOs into one business
 * AgentConfiguration, calls add and stores the returned GUID in response. copyResult takes that
 * response from another instance of this class, and reset clears the policy and the response.
 */
package com.rsa.authmgr.admin.configmgt.command;

import com.rsa.authmgr.admin.configmgt.converter.Converter;
import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationPolicyDTO;
import com.rsa.authmgr.admin.configmgt.data.AgentServerConnectionDTO;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyAdministration;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfiguration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class AddAgentConfigurationCommand extends TargetableCommand {
	
	private static final long serialVersionUID = -8565515244852791060L;
	/**
	 * Required input: isReadyToCallExecute returns false while this DTO or its name is null.
	 */
	private AgentConfigurationPolicyDTO agentConfiguration = null;
	/**
	 * Optional input: isReadyToCallExecute does not check it and reset does not clear it, so a
	 * reused instance keeps the previous array.
	 */
	private AgentServerConnectionDTO[] agentServerConnections = null;
	/**
	 * Typed GUID of the added configuration, set by performExecute or copied in by copyResult.
	 */
	private String response = null;
	
	public AgentConfigurationPolicyDTO getAgentConfiguration() {
        return agentConfiguration;
    }

    public void setAgentConfiguration(AgentConfigurationPolicyDTO agentConfiguration) {
        this.agentConfiguration = agentConfiguration;
    }

    @Override
    protected void performExecute() {
        AgentConfigPolicyAdministration bean = (AgentConfigPolicyAdministration)
                ComponentUtils.getBean( "AgentConfigPolicyAdministration" );
        try {
            // Passes null as the existing policy, while the update command passes the looked-up
            // one. The local name hides the field of the same name.
            AgentConfiguration agentConfiguration = Converter.convertCmdToBizDTOPolicy(getAgentConfiguration(), null);
            // Connections are converted onto the configuration built just above, so the policy
            // conversion must run first. The object returned by add supplies the typed GUID.
            response = bean.add(Converter.convertCmdConnectionsToBizConnections(getAgentServerConnections(), 
                    agentConfiguration)).getTypedGuid();
        } catch (Exception e) {
            // Any exception from conversion or add becomes a SystemException that carries this
            // prefix plus the original message text only.
            throw new SystemException("Unable to add the agent configuration. "+e.getMessage());
        }
        
    }

    public void setAgentServerConnections(AgentServerConnectionDTO[] agentServerConnections) {
        this.agentServerConnections = agentServerConnections;
    }

    public AgentServerConnectionDTO[] getAgentServerConnections() {
        return agentServerConnections;
    }
    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
    
    /**
     * The execute method will delegate to the TargetableCommand 
     * execute method in order to be consistent with the other 
     * process commands. 
     */
    @Override
    public void execute() throws CommandException{
        super.execute();
    }
    
    /**
     * The execute method will delegate to the TargetableCommand 
     * execute method in order to be consistent with the other 
     * process commands. 
     */
    @Override
    public void execute(CommandTarget target) throws CommandException {
        super.execute(target);
                
    }

    /**
     * Returns true if the agent configuration and its name are set,
     * false otherwise.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        if (getAgentConfiguration() != null ){
            if ( getAgentConfiguration().getName() != null ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Copies the response from the executed command.
     */
    @Override
    protected void copyResult(TargetableCommand aCmd) {
        // Casts without a check, so passing another command type throws ClassCastException. Only
        // response is copied.
        response = ((AddAgentConfigurationCommand)aCmd).response;
                
    }

    /**
     * Resets the command instance.
     */
    @Override
    public void reset() {
        agentConfiguration = null;
        response = null;
    }
}
