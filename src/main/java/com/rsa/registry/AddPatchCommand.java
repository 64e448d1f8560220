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

/**
 * Command used to add a patchname to the registry for the specified component
 * 
 * @see RegistrationService
 */
public final class AddPatchCommand extends TargetableCommand {

    /*
     * Input parameters
     */
    private String instanceGuid;

    private String componentCode;

    private String name;

    private static final long serialVersionUID = 7338481021471126941L;

    /**
     * Default constructor
     */
    public AddPatchCommand() {
        super();
    }

    public AddPatchCommand(String instance, String componentCode, String patchName) {
        this.instanceGuid = instance;
        this.componentCode = componentCode;
        this.name = patchName;
    }

    /**
     * Sets the instance ID
     * 
     * @param instance
     *            instance ID
     */
    public void setInstanceGuid(String instance) {
        this.instanceGuid = instance;
    }

    /**
     * Sets the component code
     * 
     * @param componentCode
     *            component code
     */
    public void setComponentCode(String componentCode) {
        this.componentCode = componentCode;
    }

    /**
     * Sets the patch name
     * 
     * @param patchName
     *            patch name
     */
    public void setName(String patchName) {
        this.name = patchName;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // The command runs only when an instance GUID is set and both component code and patch
        // name are non-empty; an empty instance string passes this check and fails later at GUID
        // parsing.
        return (instanceGuid != null && componentCode != null && componentCode.length() > 0 && name != null && name.length() > 0);
    }

    /**
     * Adds an patch to the registered component.
     * 
     * @exception DuplicateDataException
     *                The specified patch name is already in use.
     * @exception InvalidArgumentException
     *                If any of the input arguments are invalid.
     * @exception DataNotFoundException
     *                Component with the specified instance id and code not
     *                found.
     * @exception InsufficientPrivilegeException
     *                If the necessary privileges required to execute the
     *                command are not present.
     */
    @Override
    public void execute() throws DuplicateDataException, InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Adds an patch to the registered component.
     * 
     * @param cmdTarget
     *            Command target
     * 
     * @exception DuplicateDataException
     *                The specified patch name is already in use.
     * @exception InvalidArgumentException
     *                If any of the input arguments are invalid.
     * @exception DataNotFoundException
     *                Component with the specified instance id and code not
     *                found.
     * @exception InsufficientPrivilegeException
     *                If the necessary privileges required to execute the
     *                command are not present.
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws DuplicateDataException, InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        // The registry service is looked up by bean name on every execution, so the command holds
        // no reference to it between runs.
        RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
        try {
            // The instance string is parsed here, inside the try, so a malformed GUID surfaces as
            // InvalidArgumentException rather than escaping unchecked.
            registry.addPatch(GUID.parse(instanceGuid), componentCode, name);

        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The parse failure is reported with a fixed message and code; the original exception
            // is not attached.
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
    }

    @Override
    protected boolean hasReturnResult() {
        // No result is returned, so copyResult is not overridden and nothing is copied back after
        // remote execution.
        return false;
    }

    /**
     * Clears all inputs so the same instance can be reused for another patch.
     */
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
        // Shares the category value used by the other registry commands that modify state; the
        // read-only commands use 66.
        return 65;
    }
}
