/*
 * Looks up one registry component and exposes it as a ComponentDTO. A caller identifies the
 * component either by its own guid or by an instance guid plus a component code, set through the
 * constructors or setters. isReadyToCallExecute accepts either form, and performExecute prefers
 * guid when both are set. The found component is converted and stored, and copyResult takes it
 * over from another command of this type. Registry not-found errors and unparsable guids surface
 * as the command-layer DataNotFoundException and InvalidArgumentException.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

/**
 * The LookupComponentCommand is used to find a Component. If it is found, then
 * that component is returned. Otherwise, an exception is thrown.
 */
public final class LookupComponentCommand extends TargetableCommand {

    /**
     * Lookup keys: either guid alone, or instanceGuid together with componentCode.
     */
    private String instanceGuid;
    private String componentCode;
    private String guid;
    /**
     * Result, filled by performExecute or copyResult and cleared by reset.
     */
    private ComponentDTO component;
    
    private static final long serialVersionUID = -1718579282019998718L;
    
    public LookupComponentCommand() {
    }
    
    public LookupComponentCommand(String guid) {
        this.guid = guid;
    }
   
  
    public LookupComponentCommand(String instanceGuid, String componentCode) {
        this.instanceGuid = instanceGuid;
        this.componentCode = componentCode;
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
    
    protected boolean isReadyToCallExecute() {
        // True with a non-null guid, or with a non-null instanceGuid and a non-empty
        // componentCode. For example, guid null, instanceGuid "x" and componentCode "" gives
        // false. The empty componentCode rule does not apply when guid is set.
        return guid != null || (instanceGuid != null && componentCode != null 
            && componentCode.length() > 0);
    }
    
    public ComponentDTO getComponent()
    {
        return component;
    }
    
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException {    	
    	super.execute();
    }    
    
    public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException,
	    CommandException, SystemException {    	
   	super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {
        RegistrationService regService = (RegistrationService)ComponentUtils.getBean("Registry");
        try
        {
            Component comp;
            // A non-null guid wins, so when both forms are set the lookup goes by guid and ignores
            // instanceGuid and componentCode.
            if (guid != null) comp = regService.lookupComponent(GUID.parse(guid));
            else comp = regService.lookupComponent(GUID.parse(instanceGuid), componentCode);
            component = Converter.convert(comp);
        }
        catch( com.rsa.common.DataNotFoundException ex )
        {
            throw new DataNotFoundException( ex );
        }
        catch( GUID.UnknownGUIDTypeException ex )
        {
            // Whichever string failed to parse, the caller sees the same fixed message and the
            // code INVALID_GUID; the parse details are dropped.
            throw new InvalidArgumentException( "Bad InstanceID", "INVALID_GUID" );
        }
    }
    
    protected void copyResult(TargetableCommand command) {
    	// The cast requires a LookupComponentCommand. Only the result is taken over; this
    	// command's own keys stay as they were.
    	LookupComponentCommand lookupCmd = (LookupComponentCommand)command;
    	this.component = lookupCmd.component;
    }
    
     /**
      * Clears both key forms and the result, so the command can be refilled for another lookup.
      */
     public void reset() {
        instanceGuid = null;
        componentCode = null;
        component = null;
        guid = null;
    }
     
     public String getInstanceGuid() {
         return instanceGuid;
     }
     
     public String getComponentCode() {
         return componentCode;
     }
     
     public void setComponent(ComponentDTO component) {
         this.component = component;
     }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
