/*
 * Updates an existing agent configuration and its server connections. performExecute parses the
 * configuration GUID held in the policy DTO, looks up the stored AgentConfiguration and takes its
 * AgentConfigPolicy. It keeps a clone of that policy made by Converter.cloneForUpdate. It then
 * builds a business configuration by converting the policy DTO against the stored policy and
 * adding the connection DTOs. Finally it passes both the built configuration and the clone to
 * update. Only the policy DTO is checked before execution.
 */
package com.rsa.authmgr.admin.configmgt.command;

import com.rsa.authmgr.admin.configmgt.converter.Converter;
import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationPolicyDTO;
import com.rsa.authmgr.admin.configmgt.data.AgentServerConnectionDTO;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyAdministration;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfiguration;
import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicy;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * The purpose of the UpdateAgentConfigurationCommand is to
 * update agent configuration and agent connections.
 *
 */
public class UpdateAgentConfigurationCommand extends TargetableCommand {
    private static final long serialVersionUID = -4335897162363271230L;
    /**
     * Holds both the GUID of the configuration to change and its new values. isReadyToCallExecute
     * requires it.
     */
    private AgentConfigurationPolicyDTO configurationPolicyDTO;
    /**
     * Connection DTOs that are converted onto the updated configuration; they are not checked
     * before execution.
     */
    private AgentServerConnectionDTO[] agentServerConnectionDTO;
    
    
    public UpdateAgentConfigurationCommand(){
        
    }
    
    /**
     * Sets both inputs at once, the same as calling the two setters.
     */
    public UpdateAgentConfigurationCommand( AgentConfigurationPolicyDTO configPolicyDTO , AgentServerConnectionDTO[] agentServerConnectionDTO ){
        this.configurationPolicyDTO = configPolicyDTO;
        this.agentServerConnectionDTO = agentServerConnectionDTO;
    }
    
    /**
     * Any exception from parsing, lookup, cloning, conversion or update is wrapped in a
     * SystemException with the cause attached.
     */
    protected void performExecute() throws CommandException {

        AgentConfigPolicyAdministration agentConfigPolicyAdministration = (AgentConfigPolicyAdministration)
                   ComponentUtils.getBean( "AgentConfigPolicyAdministration" );
        try {
            
            //lookup the original AgentConfigPolicy.
            AgentConfiguration aConfig = agentConfigPolicyAdministration.lookup( IMSGUID.parse( getConfigurationPolicyDTO().getConfigurationGuid() ) );
            // The stored policy is both the source of the clone and the base that the DTO is
            // converted against.
            AgentConfigPolicy oldConfig = aConfig.getAgentConfigPolicy();
            //clone the original AgentConfigPolicy for an update.
            AgentConfigPolicy aConfigPolicy = Converter.cloneForUpdate(oldConfig);
            //update the configDTO with the supplied configurationPolicyDTO.
            AgentConfiguration agentConfig = Converter.convertCmdToBizDTOPolicy(getConfigurationPolicyDTO(),oldConfig);
            // Connections are added to the configuration built from the policy DTO, so this step
            // must follow the policy conversion.
            AgentConfiguration agentConfiguration = Converter.convertCmdServerConnectionsToBizDTO(getAgentServerConnectionDTO(),agentConfig);
            // Receives the newly built configuration together with the clone made from the stored
            // policy before any conversion step ran.
            agentConfigPolicyAdministration.update(agentConfiguration,aConfigPolicy);
        } catch (Exception e) {
            throw new SystemException("Unable to update agent configuration.", e);
        }
        
    }

    /**
     * The execute method will delegate to the TargetableCommand 
     * execute method in order to be consistent with the other 
     * process commands. 
     */
    public void execute() throws CommandException{
        super.execute();
    }
    
    /**
     * The execute method will delegate to the TargetableCommand 
     * execute method in order to be consistent with the other 
     * process commands. 
     */
    public void execute(CommandTarget target) throws CommandException {
        super.execute(target);
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // Only the policy DTO is required. A null connection array still passes this check and is
        // handed to the converter unchanged.
        if ( configurationPolicyDTO != null ){
            return true;
        }
        
        return false;
    }
    
    /**
     * Clears both inputs so the instance can be reused for another update.
     */
    public void reset() {
        this.configurationPolicyDTO = null;
        this.agentServerConnectionDTO = null;      
    
    }

    public AgentConfigurationPolicyDTO getConfigurationPolicyDTO() {
        return configurationPolicyDTO;
    }

    public void setConfigurationPolicyDTO(AgentConfigurationPolicyDTO aConfigurationPolicyDTO) {
        this.configurationPolicyDTO = aConfigurationPolicyDTO;
    }

    public void setAgentServerConnectionDTO(AgentServerConnectionDTO[] agentServerConnectionDTO) {
        this.agentServerConnectionDTO = agentServerConnectionDTO;
    }

    public AgentServerConnectionDTO[] getAgentServerConnectionDTO() {
        return agentServerConnectionDTO;
    }
    
    

}
