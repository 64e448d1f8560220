/*
 * Looks up one registered component, either by its own GUID string or by an instance GUID plus a
 * component code, and holds the result as a ComponentDTO. Callers set the keys through a
 * constructor or setters, then call execute. performExecute fetches the "Registry"
 * RegistrationService bean, queries it and converts the returned business object into the DTO read
 * through getComponent. copyResult takes the found component from another instance of this
 * command, and reset clears the keys and the result so the object can be reused.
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
 * <code>LookupComponentCommand</code> has the functionality for looking up a component
 * based either on guid or componentcode for a known instanceguid
 *
 */
public final class LookupComponentCommand extends TargetableCommand {
    private String instanceGuid;
    
    private String componentCode;
    
    private String guid;
    
    private ComponentDTO component;
    private static final long serialVersionUID = -1718579282019998718L;
    
    public LookupComponentCommand() {
        ;
    }
    
    public LookupComponentCommand(String guid) {
        this.guid = guid;
    }

    public LookupComponentCommand(String instance, String componentCode) {
        this.instanceGuid = instance;
        this.componentCode = componentCode;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    
    public void setInstanceGuid(String instance) {
        this.instanceGuid = instance;
    }
    
    public void setComponentCode(String componentCode) {
        this.componentCode = componentCode;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // Either key set is enough, but the instance path needs a non-empty code: guid null,
        // instanceGuid set and componentCode "" gives false.
        return guid != null || (instanceGuid != null && componentCode != null && componentCode.length() > 0);
    }

    public ComponentDTO getComponent() {
        return component;        
    }
    
    /**
     * These overrides only delegate to the superclass, so that the signatures list the specific
     * exceptions callers must handle.
     */
    @Override
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
        try {
            Component bizDTO;
            // The guid is checked first, so when both key sets are present the guid wins and
            // instanceGuid and componentCode are ignored.
            if(guid != null){
                bizDTO = registry.lookupComponent(GUID.parse(guid));
            } else {
                bizDTO = registry.lookupComponent(GUID.parse(instanceGuid), componentCode);
            }
            // The registry's Component is converted before it is stored, so getComponent always
            // hands out the DTO type.
            component = Converter.convert(bizDTO);
        } catch (com.rsa.common.DataNotFoundException e) {
            // The common-package exception is wrapped in the command-layer type declared by
            // execute.
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        }
    }
    
    @Override
    protected void copyResult(TargetableCommand targetableCommand) {
        // The cast expects another LookupComponentCommand; only the result is copied, not the
        // lookup keys.
        this.component = ((LookupComponentCommand) targetableCommand).component;
    }

    public void reset() {
        this.instanceGuid = null;
        this.componentCode = null;
        this.component = null;
        this.guid = null;
    }

    public String getInstanceGuid() {
        return instanceGuid;
    }

    public String getComponentCode() {
        return componentCode;
    }

    public void setComponent(ComponentDTO componentFound) {
        this.component = componentFound;        
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
