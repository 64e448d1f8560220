package com.rsa.authmgr.admin.configmgt.command;

import com.rsa.authmgr.admin.configmgt.converter.Converter;
import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationRequestDTO;
import com.rsa.authmgr.admin.configmgt.data.AgentConfigurationResponseDTO;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyAdministration;
import com.rsa.authmgr.internal.admin.configmgt.AgentConfigurationRequest;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Passes an agent configuration request to the administration bean and keeps the converted
 * response.
 */
public class ProcessAgentConfigurationRequestCommand extends TargetableCommand {

    private static final long serialVersionUID = -3600745121590330826L;

    private AgentConfigurationRequestDTO configRequest;
    private AgentConfigurationResponseDTO configResponse;

        protected void performExecute() {
        AgentConfigPolicyAdministration bean = (AgentConfigPolicyAdministration)ComponentUtils.getBean( "AgentConfigPolicyAdministration" );
        // This conversion runs outside the try block, so an exception from it is not wrapped in
        // the SystemException below.
        AgentConfigurationRequest configReq = Converter.convertCmdToBizDTORequest(getConfigRequest());
        try {
            configResponse = Converter.convertBizToCmdDTOResponse(bean.process( configReq ));
        }
        catch (Exception e) {
            throw new SystemException("Unable to process configuration request.", e);
        }
        
    }

    /**
     * The execute method will delegate to the TargetableCommand 
     * execute method in order to be consistent with the other 
     * process commands. 
     */
    public void execte() throws CommandException{
       // Because of the method name this does not override execute(), so a call to execute() runs
       // the inherited version directly.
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
     * Returns true if the configuration request is set,
     * false otherwise.
     */
    protected boolean isReadyToCallExecute() {
        // Only the presence of the request is checked; its contents are left to the converter and
        // the bean.
        if (configRequest != null ){
            return true;
        }
        return false;
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand command) {
        ProcessAgentConfigurationRequestCommand cmd= (ProcessAgentConfigurationRequestCommand)command;
        // Only the response is copied back from the executed command.
        configResponse = cmd.getConfigResponse();
    }

    /**
     * Returns the command category.
     *
     **/
    protected byte getCmdCategory(){
        return 66;
    }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        // Both the request and the response are cleared, so a reused instance starts with no stale
        // result.
        this.configRequest = null;
        this.configResponse = null;
    }

    /**
     * @param configResponse the configResponse to set
     */
    public void setConfigResponse(AgentConfigurationResponseDTO configResponse) {
        this.configResponse = configResponse;
    }

    /**
     * @return the configResponse
     */
    public AgentConfigurationResponseDTO getConfigResponse() {
        return configResponse;
    }

    /**
     * @return the configRequest
     */
    public AgentConfigurationRequestDTO getConfigRequest() {
        return configRequest;
    }

    /**
     * @param aConfigRequest the configRequest to set
     */
    public void setConfigRequest(AgentConfigurationRequestDTO aConfigRequest) {
        configRequest = aConfigRequest;
    }
}
