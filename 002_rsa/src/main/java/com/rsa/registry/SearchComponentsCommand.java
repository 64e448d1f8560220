/*
 * Searches the registry for components matching an instance guid, component code, name and
 * version, and keeps the matches as a ComponentDTO array. performExecute parses the instance guid,
 * passes the four criteria to the "Registry" bean and converts each returned Component in order.
 * copyResult takes the array from another command of this type. The class adds no readiness check
 * of its own, and an unparsable instance guid is reported as InvalidArgumentException.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

public final class SearchComponentsCommand 
	extends TargetableCommand 
{
    /**
     * Search criteria are passed straight to searchComponents; how null criteria are treated is up
     * to the registry.
     */
    private String instanceGuid;
    private String componentCode;
    private String name;
    private String version;
    /**
     * Result. It is null before execution and after reset, and otherwise an array that may have
     * length zero.
     */
    private ComponentDTO[] components;
    
    private static final long serialVersionUID = -2369530929358246391L;
    
    public SearchComponentsCommand() {
    }
       
    public SearchComponentsCommand(String instanceGuid, String componentCode, String name, String version) {
        this.instanceGuid = instanceGuid;
        this.componentCode = componentCode;
        this.name = name;
        this.version = version;
    }
    
    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }
    
    public void setInstanceGuid(String instanceGuid)
    {
        this.instanceGuid = instanceGuid;
    }
    
    public void setComponentCode(String componentCode)
    { 
        this.componentCode = componentCode;
    }
    
    public void setVersion(String version)
    { 
        this.version = version;
    }
   
    public void setName(String name)
    { 
        this.name = name;
    }
    
    public ComponentDTO[] getComponents()
    {
        return components;
    }
  
    public void execute() throws InvalidArgumentException, CommandException, SystemException {    	
    	super.execute();
    }    
    
    public void execute(CommandTarget target) throws InvalidArgumentException, CommandException, SystemException {    	
   	super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {
        RegistrationService regService = (RegistrationService)ComponentUtils.getBean("Registry");
        try
        {
            // The instance guid is parsed before the call, so a malformed one stops the search
            // with the exception below.
            Component[] regComponents = regService.searchComponents(
                GUID.parse(instanceGuid),
                componentCode,
                name,
                version);
            // Allocated to the exact result length and filled index by index, so DTO i corresponds
            // to registry Component i. For example, three matches give a three-element array.
            components = new ComponentDTO[regComponents.length];
            for( int i = 0; i < regComponents.length; i++ )
            {
                components[i] = Converter.convert(regComponents[i]);
            }
        }
        catch( GUID.UnknownGUIDTypeException ex )
        {
            // The parse details are dropped; callers see the fixed message and the code
            // INVALID_GUID.
            throw new InvalidArgumentException( "Bad InstanceID", "INVALID_GUID" );
        }
    }
    
     protected void copyResult(TargetableCommand command) {
    	// Shares the other command's array reference rather than copying its elements; the cast
    	// requires a SearchComponentsCommand.
    	SearchComponentsCommand searchCmd = (SearchComponentsCommand)command;
    	this.components = searchCmd.components;
    }
    
    /**
     * Clears all criteria and the result so the command can be reused for a new search.
     */
    public void reset() {
        instanceGuid = null;
        componentCode = null;
        name = null;
        version = null;
        components = null;
    }
    
     public String getInstanceGuid() {
         return instanceGuid;
     }
     
     public String getComponentCode() {
         return componentCode;
     }
     
     public String getName() {
         return name;
     }
     
     public String getVersion() {
         return version;
     }
     
     public void setComponents(ComponentDTO[] components) {
         this.components = components;
     }
}
