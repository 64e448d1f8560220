/*
 * Looks up one registry instance by its typed guid string and keeps it as an InstanceDTO.
 * isReadyToCallExecute only requires instanceGuid to be set. performExecute parses the guid, asks
 * the "Registry" bean for the instance and converts the result, while copyResult takes the DTO
 * from another command of this type. Registry not-found errors and unparsable guids become the
 * command-layer DataNotFoundException and InvalidArgumentException.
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

/**
 * The LookupInstanceCommand is used to find a instance. If it is found, then
 * that instance is returned. Otherwise, an exception is thrown.
 *
 */
public final class LookupInstanceCommand extends TargetableCommand 
{
    private String instanceGuid;
    private InstanceDTO instance;
    
    private static final long serialVersionUID = -2351058159875288811L;
    
    public LookupInstanceCommand() {
    }
    
    public LookupInstanceCommand(String instanceGuid) {
        this.instanceGuid = instanceGuid;
    }
    
    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }
    
    /**
     * Only null is rejected here; an empty or malformed guid is left to GUID.parse in
     * performExecute.
     */
    protected boolean isReadyToCallExecute() {
        return instanceGuid != null;
    }
    
    public void setInstanceGuid(String instanceGuid)
    {
        this.instanceGuid = instanceGuid;
    }
    
    public InstanceDTO getInstance()
    {
        return instance;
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
            // Parse, lookup and conversion run in one expression. instance is assigned only if all
            // three succeed, so a failure keeps any previous value.
            instance = Converter.convert(regService
                    .lookupInstance(GUID.parse(instanceGuid)));
        }
        catch( com.rsa.common.DataNotFoundException ex )
        {
            throw new DataNotFoundException( ex );
        }
        catch( GUID.UnknownGUIDTypeException ex )
        {
            // The parse failure's details are dropped; callers see the fixed message and the code
            // INVALID_GUID.
            throw new InvalidArgumentException( "Bad InstanceID", "INVALID_GUID" );
        }
    }
    
    protected void copyResult(TargetableCommand command) {
    	// The cast requires a LookupInstanceCommand, and the DTO reference is shared with the
    	// other command.
    	LookupInstanceCommand lookupCmd = (LookupInstanceCommand)command;
    	this.instance = lookupCmd.instance;
    }
    
     /**
      * Clears the key and the result so the command can be reused for another lookup.
      */
     public void reset() {
        instanceGuid = null;
        instance = null;
    }
     
     public String getInstanceGuid() {
         return instanceGuid;
     }
    
     public void setInstance(InstanceDTO instance) {
        this.instance=instance;
    }
}
