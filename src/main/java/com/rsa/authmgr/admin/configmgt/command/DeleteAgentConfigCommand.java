package com.rsa.authmgr.admin.configmgt.command;

import com.rsa.authmgr.internal.admin.configmgt.AgentConfigPolicyAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

/**
 * The hidden property name matches the deprecated setConfgGuid setter and not the configGuid
 * field.
 */
@XMLSerializerHiddenProperties( hiddenProperties = { "confgGuid" } )
public class DeleteAgentConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = -6973535506798451407L;
    private String configGuid = null;

    /** 
     * Resets the command instance.
     */
    public void reset(){
      
        configGuid = null;    
    }

    /**
     * Set the configGuid.
     * @param aConfigGuid
     */
    public void setConfigGuid(String aConfigGuid) {
        this.configGuid = aConfigGuid;
    }
    
    // Writes the same field as setConfigGuid, so both setters can be used and the last call wins.
    @Deprecated
    public void setConfgGuid(String aConfigGuid) {
        this.configGuid = aConfigGuid;
    }

    /**
     * Get the configGuid.
     * @return String
     */
    public String getConfigGuid() {
        return configGuid;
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
     * Returns true if configGuid is set, false otherwise.
     * @return boolean
     */
    protected boolean isReadyToCallExecute(){
        // Only null is rejected; an empty or malformed GUID passes this check and fails in
        // IMSGUID.parse inside performExecute.
        if ( configGuid != null  ){
            return true;
        }
        return false;
    }
    
    /**
     * There is no result to copy.
     */
    protected void copyResult(TargetableCommand command){
    }
    
    
    /**
     * The performExecute() method will call the delete() API of 
     * AgentConfigPolicyAdministration.
     */
    protected void performExecute() {
        AgentConfigPolicyAdministration bean = (AgentConfigPolicyAdministration)ComponentUtils.getBean( "AgentConfigPolicyAdministration" );
        try {
            // A parse failure is caught below together with delete failures and is reported as the
            // same SystemException.
            bean.delete( IMSGUID.parse(configGuid) );
        }  catch (Exception e) {
            throw new SystemException("Unable to delete the given agent configuration.", e);
        }

    }
}
