/*
 * Removes a named patch from one component of a given instance through the "Registry"
 * RegistrationService bean. isReadyToCallExecute reports ready only when all three keys are set:
 * an instance GUID, a non-empty component code and a non-empty patch name. performExecute parses
 * the instance GUID, calls removePatch and maps each common-package exception to its command-layer
 * counterpart. hasReturnResult returns false, and reset clears the three keys for reuse.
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
 * <code>RemovePatchCommand</code>has the functionality for removing a patch that has been registered for an existing component
 *
 */
public final class RemovePatchCommand extends TargetableCommand {
    private String instanceGuid;
    private String componentCode;
    
    private String name;
    private static final long serialVersionUID = 6410216718751633959L;
    
    public RemovePatchCommand() {
        ;
    }
    
    public RemovePatchCommand(String instance, String componentCode, String patchName) {
        this.instanceGuid = instance;
        this.name = patchName;
        this.componentCode = componentCode;
    }

    public void setInstanceGuid(String instance) {
        this.instanceGuid = instance;
    }

    public void setName(String patchName) {
        this.name = patchName;
    }

    public void setComponentCode(String componentCode) {
        this.componentCode = componentCode;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // instanceGuid is only checked for null, while name and componentCode must also be
        // non-empty; a patch name of "" gives false.
        return (instanceGuid != null 
                && name != null && name.length() > 0
                && componentCode != null && componentCode.length() > 0);
    }
    
    /**
     * Overridden only to declare the specific checked exceptions; the work is delegated to the
     * superclass.
     */
    @Override
    public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
        try {            
            // The GUID is parsed before the registry is called, so a malformed instance string
            // fails as UnknownGUIDTypeException without reaching removePatch.
            registry.removePatch(GUID.parse(instanceGuid), componentCode, name);
        } catch (com.rsa.common.InvalidArgumentException e) {
            // Fully qualified names are needed because both the common and the command packages
            // define exceptions with the same simple names; the imported InvalidArgumentException
            // is the command-layer one.
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        }
    }
    
    @Override
    protected boolean hasReturnResult() {
        // false tells the base class that removal produces no result to copy back, which is why
        // this class has no copyResult.
        return false;
    }
        
    public void reset() {        
        this.instanceGuid = null;
        this.componentCode = null;
        this.name = null;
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
    
    @Override
    protected byte getCmdCategory() {
        return 65;
    }
}
