/*
 * Registers a ComponentDTO with the "Registry" bean and writes the registry's answer back into
 * that same DTO. performExecute converts the DTO to a registry Component and registers it. It then
 * copies the registration date and the typed guid string onto the DTO and into the guid field.
 * copyResult does the same copy from another command's DTO, so callers keep their own object. Each
 * registry error is mapped to the command-layer exception of the same name, and an unknown guid
 * type becomes InvalidArgumentException. setPatches and getPatches reach through to the held
 * component.
 */
package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Component;

/**
 * This command is used to register a Component within the system.
 * @see com.rsa.ims.registry.data.Component
 *
 */
public final class RegisterComponentCommand extends TargetableCommand {

    /**
     * Serves as both input and output: the caller's DTO is updated in place with the registration
     * date and the guid.
     */
    private  ComponentDTO component;
    private String guid;

    private static final long serialVersionUID = -2939743417151921715L;

    protected byte getCmdCategory() {
        return 65;
    }

    protected boolean hasReturnResult() {
        return true;
    }

    public RegisterComponentCommand() {
    }

    public RegisterComponentCommand(ComponentDTO component) {
        this.component = component;
    }

    /**
     * Only a missing component blocks execution; the DTO's own fields are not checked here.
     */
    protected boolean isReadyToCallExecute() {
        return component != null;
    }

    public void execute() throws DuplicateDataException, InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) throws DuplicateDataException,
            InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
            CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {

        RegistrationService regService = (RegistrationService)ComponentUtils.getBean("Registry");

        try {
            Component regComponent = Converter.convert(component);
            regService.registerComponent(regComponent);
            // Read back only after registerComponent returns, so the DTO receives whatever date
            // and guid the registration left on regComponent.
            component.setRegistrationDate(regComponent.getRegistrationDate());
            // getTypedGuid gives the string form, which is stored both in guid and on the DTO.
            guid = regComponent.getGuid().getTypedGuid();
            component.setGuid(guid);

        } catch( com.rsa.common.DuplicateDataException ex) {
            throw new DuplicateDataException (ex);
        } catch( com.rsa.common.InvalidArgumentException ex) {
            throw new InvalidArgumentException (ex);
        } catch( com.rsa.common.DataNotFoundException ex) {
            throw new DataNotFoundException(ex);
        } catch(GUID.UnknownGUIDTypeException ex) {
            // Any UnknownGUIDTypeException from the calls above is reported with the fixed message
            // and the code INVALID_GUID; its own details are dropped.
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        } catch( com.rsa.common.InsufficientPrivilegeException ex) {
            throw new InsufficientPrivilegeException (ex);
        }

    }

    public void reset() {
        component = null;  
    }

    protected void copyResult(TargetableCommand command) {
        // Copies field by field into this command's component instead of swapping the reference,
        // so the DTO a caller passed in is the one that receives the result. component must be
        // non-null here, or the next line throws NullPointerException.
        ComponentDTO result = ((RegisterComponentCommand) command).getComponent();
        component.setRegistrationDate(result.getRegistrationDate());
        component.setGuid(result.getGuid());
        this.guid = ((RegisterComponentCommand)command).guid;
    }

    public void setPatches( PatchDTO[] patches )
    {
        // With no component set, the patches are silently dropped, and getPatches then returns
        // null.
        if (component != null) component.setPatches(patches);
    }

    public PatchDTO[] getPatches()
    {
        if (component != null) {
            return component.getPatches();
        } else {
            return null;
        }
    }

    public ComponentDTO getComponent() {
        return component;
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
