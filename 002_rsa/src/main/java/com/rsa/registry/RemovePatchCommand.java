/*
 * Removes a named patch from a component, identified by an instance guid and a component code,
 * through the "Registry" bean. All three values come from the constructor or setters and must pass
 * isReadyToCallExecute. performExecute parses the instance guid and passes the three values on.
 * The command returns nothing, as hasReturnResult is false. Each registry error is rethrown as the
 * command-layer exception of the same name, and an unparsable guid is reported as
 * InvalidArgumentException.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

/**
 * The RemovePatchCommand is used to remove a patch from an already registered
 * Component.
 *
 */
public final class RemovePatchCommand 
	extends TargetableCommand 
{
    private String instanceGuid;
    private String componentCode;
    private String name;
    
    private static final long serialVersionUID = 6410216718751633959L;
    
    public RemovePatchCommand() {
    }
   
    /**
     * Argument order is instance guid, component code, patch name. The fields are assigned by
     * name, so the order of the assignments below does not matter.
     */
    public RemovePatchCommand(String instanceGuid, String componentCode, String name) {
        this.instanceGuid = instanceGuid;
        this.name = name;
        this.componentCode = componentCode;
    }
    
    protected byte getCmdCategory() {
        return 65;
    }
    
    public void setInstanceGuid(String instanceGuid)
    {
        this.instanceGuid = instanceGuid;
    }
    
    public void setName(String name)
    { 
        this.name = name;
    }
   
    public void setComponentCode(String componentCode)
    { 
        this.componentCode = componentCode;
    }
    
    protected boolean isReadyToCallExecute() {
        // instanceGuid only has to be non-null, while name and componentCode must also be
        // non-empty. For example, ("g1", "C", "") gives false because the patch name is empty.
        return instanceGuid != null && name != null && name.length() > 0 
                && componentCode != null && componentCode.length() > 0;
    }
    
    public void execute() throws InvalidArgumentException, DataNotFoundException, 
        InsufficientPrivilegeException, CommandException, SystemException {    	
    	super.execute();
    }    
    
    public void execute(CommandTarget target) throws InvalidArgumentException, DataNotFoundException, 
			InsufficientPrivilegeException, CommandException, SystemException {    	
   	super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {
        RegistrationService regService = (RegistrationService)ComponentUtils.getBean("Registry");
        try
        {
            // GUID.parse runs first, so a malformed instance guid fails before the registry is
            // asked to remove anything.
            regService.removePatch(GUID.parse(instanceGuid), componentCode, name);
        }
        catch( com.rsa.common.InvalidArgumentException ex )
        {
            throw new InvalidArgumentException( ex );
        }
        catch( com.rsa.common.DataNotFoundException ex )
        {
            throw new DataNotFoundException( ex );
        }
        catch( GUID.UnknownGUIDTypeException ex )
        {
            // The parse details are dropped; callers see the fixed message and the code
            // INVALID_GUID.
            throw new InvalidArgumentException( "Bad InstanceID", "INVALID_GUID" );
        }
        catch( com.rsa.common.InsufficientPrivilegeException ex )
        {
            throw new InsufficientPrivilegeException( ex );
        }
    }

    protected boolean hasReturnResult() {
        // False because the removal produces no data to hand back to the caller.
        return false;
    }
    
    
    /**
     * Clears all three inputs; the command keeps no result to clear.
     */
    public void reset() {
        instanceGuid = null;
        componentCode = null;
        name = null;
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
}
