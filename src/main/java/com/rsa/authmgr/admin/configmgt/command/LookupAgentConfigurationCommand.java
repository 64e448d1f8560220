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
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Looks up an agent configuration, either by policy GUID or by security domain, and returns the
 * policy DTO together with its server connections.
 */
public class LookupAgentConfigurationCommand extends TargetableCommand {
		
	public static final long serialVersionUID = 5927073490934710020L;
    
    /**
     * Null selects the lookup by security domain. Any other value, the empty string included, must
     * parse as an IMSGUID.
     */
    private String policyGuid;    
    private AgentConfigurationPolicyDTO agentConfigPolicy;
    /**
     * Filled by performExecute and copied back by copyResult together with agentConfigPolicy.
     */
    private AgentServerConnectionDTO[] agentServerConnections;
    
    
    /**
     * Leaves policyGuid null, so the command looks up by security domain unless setPolicyGuid is
     * called.
     */
    public LookupAgentConfigurationCommand() {
    }    
    
    /**
     * Passing null here gives the same lookup as the no-argument constructor.
     */
    public LookupAgentConfigurationCommand(String policyGuid) {
        this.policyGuid = policyGuid;
    }
    
    /**
     * @param policyGuid The policyGuid to set.
     */
    public void setPolicyGuid(String policyGuid) {
        // Setting null switches the next execution to the lookup by security domain.
        this.policyGuid = policyGuid;
    }
    /**
     * @return Returns the policyGuid.
     */
    public String getPolicyGuid() {
        return policyGuid;
    }
    /**
     * @param agentServerConnections The agentServerConnections to set.
     */
    public void setAgentServerConnections(AgentServerConnectionDTO[] agentServerConnections) {
        // Normally filled by performExecute. A value set here is replaced on the next successful
        // execution.
        this.agentServerConnections = agentServerConnections;
    }
    /**
     * @return Returns the agentServerConnections.
     */
    public AgentServerConnectionDTO[] getAgentServerConnections() {
        return agentServerConnections;
    }
    
    /**
     * @param agentConfigPolicy The agentConfigPolicy to set.
     */
    public void setAgentConfigPolicy(AgentConfigurationPolicyDTO agentConfigPolicy) {
        this.agentConfigPolicy = agentConfigPolicy;
    }
    /**
     * @return Returns the agentConfigPolicy.
     */
    public AgentConfigurationPolicyDTO getAgentConfigPolicy() {
        return agentConfigPolicy;
    }
    
    /**
     * Returns the command category.
     *
     **/
    protected byte getCmdCategory(){
    	// The same category value, 66, is returned by the other configuration commands in this
    	// package.
    	return 66;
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
    
    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // Always ready, because a null policyGuid is a valid input that selects the lookup by
        // security domain.
        return true;
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand command) {
        // The argument must be a LookupAgentConfigurationCommand, or this cast throws
        // ClassCastException.
        LookupAgentConfigurationCommand  lookupCommand = (LookupAgentConfigurationCommand)command;
        agentConfigPolicy = lookupCommand.getAgentConfigPolicy();
        // Both results are copied so the caller sees the policy and its connections from the
        // executed instance.
        agentServerConnections = lookupCommand.getAgentServerConnections();
    }
    
    
    
    /**
     * Resets the command instance.
     */
    public void reset() {
        
        // agentServerConnections is not cleared, so a reused instance can still return connections
        // from an earlier lookup.
        this.policyGuid = null;
        // Clearing policyGuid returns a reused instance to the lookup by security domain.
        this.agentConfigPolicy = null;        
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() {
        // Fetched outside the try, so a failure to get or cast the bean is not wrapped in the
        // SystemException below.
        AgentConfigPolicyAdministration agentconfigbean = (AgentConfigPolicyAdministration)ComponentUtils.getBean("AgentConfigPolicyAdministration");
        
        try {
            AgentConfiguration aConfiguration = null;
            // The branch depends on null alone. An empty string takes the GUID path and fails in
            // parse.
            if (policyGuid != null){
                // A non-null but malformed GUID fails in parse and is reported as a lookup
                // failure, not as a missing value.
                aConfiguration = agentconfigbean.lookup(IMSGUID.parse( getPolicyGuid() ));
            }
            else{
                //this will get lookup based on the security domain guid set.
                aConfiguration = agentconfigbean.lookupBySecurityDomainGuid(null);
            }
            // The policy and the connections are both converted from the same aConfiguration, so
            // they always describe one configuration.
            agentConfigPolicy = Converter.convertBizToCmdDTOPolicy(aConfiguration);
            agentServerConnections = Converter.convertConnectionsBizToCmdDTO(aConfiguration);
        }
        catch (Exception e) {
           // The original exception is passed as the cause, so its stack trace stays attached.
           throw new SystemException("Unable to lookup agent configuration.", e);
        }                 
        
    }
}
