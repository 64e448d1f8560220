package com.rsa.registry;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.registry.RegistrationService;

/**
 * Command used to deregister a component from the registry.
 * 
 * @see RegistrationService
 */
public final class DeregisterComponentCommand extends TargetableCommand {

    /**
     * Input parameters
     */
    private String instanceGuid;

    private String componentCode;

    private static final long serialVersionUID = 5466855273844054531L;

    /**
     * Default constructor
     */
    public DeregisterComponentCommand() {
        super();
    }

    public DeregisterComponentCommand(String instance, String componentCode) {
        this.instanceGuid = instance;
        this.componentCode = componentCode;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Both inputs must be present and the component code non-empty before execution is
        // attempted.
        return (this.instanceGuid != null && this.componentCode != null && this.componentCode.length() > 0);
    }

    /**
     * Deregisters the specified component.
     * 
     * @exception ObjectInUseException
     *                If the component cannot be deregistered because of usages
     *                of this component by other components in the registry.
     * @exception DataNotFoundException
     *                If the specified component is not found in the registry
     * @exception InvalidArgumentException
     *                If any of the input arguments are invalid.
     * @exception InsufficientPrivilegeException
     *                If the necessary privileges required to excute the command
     *                are not present.
     */
    @Override
    public void execute() throws ObjectInUseException, DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Deregisters the specified component.
     * 
     * @param cmdTarget
     *            Command target
     * 
     * @exception ObjectInUseException
     *                If the component cannot be deregistered because of usages
     *                of this component by other components in the registry.
     * @exception DataNotFoundException
     *                If the specified component is not found in the registry
     * @exception InvalidArgumentException
     *                If any of the input arguments are invalid.
     * @exception InsufficientPrivilegeException
     *                If the necessary privileges required to excute the command
     *                are not present.
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws ObjectInUseException, DataNotFoundException,
            InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        // The registry is obtained by bean name each time the command runs.
        RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
        try {
            // Parsing happens inside the try so a bad instance GUID becomes
            // InvalidArgumentException.
            registry.deregisterComponent(GUID.parse(instanceGuid), componentCode);

        } catch (com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // Reported with a fixed message and code, dropping the parse exception.
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
    }

    @Override
    protected boolean hasReturnResult() {
        // The command produces no result for the caller.
        return false;
    }

    /**
     * Clears inputs so the command object can be reused.
     */
    public void reset() {
        this.instanceGuid = null;
        this.componentCode = null;
    }

    public void setInstanceGuid(String instance) {
        this.instanceGuid = instance;
    }

    public void setComponentCode(String componentCode) {
        this.componentCode = componentCode;
    }

    public String getInstanceGuid() {
        return instanceGuid;
    }

    public String getComponentCode() {
        return componentCode;
    }

    @Override
    protected byte getCmdCategory() {
        // Same category as the other state-changing registry commands.
        return 65;
    }
}
