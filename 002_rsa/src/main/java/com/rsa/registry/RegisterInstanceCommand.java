/*
 * Registers an InstanceDTO with the "Registry" bean and records the typed guid the registry
 * returns, both in the guid field and on the DTO itself. performExecute first converts the DTO,
 * then registers the converted Instance, then writes the guid back. copyResult copies the guid
 * from another command of this type onto this command's own DTO. Registry duplicate,
 * invalid-argument and privilege errors become command-layer exceptions of the same names.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;

public final class RegisterInstanceCommand
	extends TargetableCommand 
{
    private InstanceDTO instance;
    private String guid;

    private static final long serialVersionUID = 2348435645829339691L;

    protected byte getCmdCategory() {
        return 65;
    }
    
    public RegisterInstanceCommand() {
    }

    public RegisterInstanceCommand(InstanceDTO instance) {
        this.instance = instance;
    }

    /**
     * Only the presence of the DTO is checked; the validity of its fields is left to conversion
     * and the registry.
     */
    protected boolean isReadyToCallExecute() {
        return instance != null;
    }
    
    public void execute() throws DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException,
	    CommandException, SystemException {    	
    	super.execute();
    }    
    
    public void execute(CommandTarget target) throws DuplicateDataException, InvalidArgumentException,
    InsufficientPrivilegeException, CommandException, SystemException {    	
    	super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {

        RegistrationService regService = (RegistrationService)ComponentUtils.getBean("Registry");

        try
        {
            // If conversion fails on an unknown guid type, it is reported as an invalid argument.
            Instance regInstance = null;
            // The inner try catches only the conversion's guid error. The InvalidArgumentException
            // it throws is the command-layer type, which the outer catches for registry exceptions
            // do not intercept. It therefore leaves the method as is, carrying the parse message
            // and the code INVALID_GUID.
            try{
                regInstance = Converter.convert(instance);
            } catch( GUID.UnknownGUIDTypeException ex) {
                throw new InvalidArgumentException (ex.getMessage(), "INVALID_GUID");
            }
            // registerInstance returns a GUID, and its typed string form becomes the result. The
            // DTO is updated only after registration succeeds.
            guid = regService.registerInstance(regInstance).getTypedGuid();
            instance.setGuid(guid);

        } catch( com.rsa.common.DuplicateDataException ex)
        {
            throw new DuplicateDataException (ex);
        } catch( com.rsa.common.InvalidArgumentException ex)
        {
            throw new InvalidArgumentException (ex);
        } catch( com.rsa.common.InsufficientPrivilegeException ex)
        {
            throw new InsufficientPrivilegeException (ex);
        }
    }
    
    protected void copyResult(TargetableCommand command) {
    	// Only the guid is copied, onto this command's existing DTO, so instance must be non-null.
    	// The other DTO fields stay as the caller set them.
    	InstanceDTO instanceResult = ((RegisterInstanceCommand)command).getInstance();
    	instance.setGuid(instanceResult.getGuid()); 
        this.guid = ((RegisterInstanceCommand)command).getGuid();
    }

    public InstanceDTO getInstance() {
        return instance;
    }
    
    public void setInstance(InstanceDTO instance) {
        this.instance = instance;
    } 
    
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
    
    /**
     * Clears both the input DTO and the guid so the command can register another instance.
     */
    public void reset() {
        instance = null; 
        guid = null;
    }   
}
