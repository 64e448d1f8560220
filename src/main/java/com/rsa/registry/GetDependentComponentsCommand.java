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
 * Command used to retrieve the set of components that depend on a component.
 * 
 * @see RegistrationService
 */
public final class GetDependentComponentsCommand extends TargetableCommand {

    /**
     * Input parameters
     */
    private String instanceGuid;

    private String componentCode;

    /**
     * Return result
     */
    private ComponentDTO[] dependents;

    private static final long serialVersionUID = -8788300398133307091L;

    /**
     * Default constructor
     */
    public GetDependentComponentsCommand() {
        super();
    }

    public GetDependentComponentsCommand(String instance, String componentCode) {
        this.instanceGuid = instance;
        this.componentCode = componentCode;
    }

    @Override
    protected byte getTxOption() {
        // Read-only query, so the transaction option is 0, as for the other lookup commands here.
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        // Category 66 is shared by the read-only registry commands.
        return 66;
    }

    /**
     * Sets the instance id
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
     * Returns the components that depend on the component specified
     * 
     * @return list of components
     */
    public ComponentDTO[] getDependents() {
        return dependents;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // An instance GUID and a non-empty component code are required before execution.
        return (instanceGuid != null && componentCode != null && componentCode.length() > 0);
    }

    /**
     * Returns a list of components that depend on the specified component.
     * 
     * @exception DataNotFoundException
     *                Component with the specified instance id and code not
     *                found.
     * @exception InvalidArgumentException
     *                If any of the input arguments are invalid.
     */
    @Override
    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Returns a list of components that depend on the specified component.
     * 
     * @param cmdTarget
     *            Command target
     * 
     * @exception DataNotFoundException
     *                Component with the specified instance id and code not
     *                found.
     * @exception InvalidArgumentException
     *                If any of the input arguments are invalid.
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        RegistrationService registry = (RegistrationService) ComponentUtils.getBean("Registry");
        try {
            // The result array is used directly, so a null return from the registry would fail on
            // its length.
            Component[] cmps = registry.getDependentComponents(GUID.parse(instanceGuid), componentCode);

            // The output keeps the registry's order and length; no dependents yields an empty
            // array, not null.
            dependents = new ComponentDTO[cmps.length];
            for (int i = 0; i < cmps.length; i++) {
                dependents[i] = Converter.convert(cmps[i]);
            }

        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // A malformed instance GUID maps to a fixed invalid-argument error.
            throw new InvalidArgumentException("Bad InstanceID", "INVALID_GUID");
        }
    }

    @Override
    protected void copyResult(TargetableCommand targetableCommand) {
        // After execution on a target, the result from the executed copy is taken over by
        // reference into this command.
        this.dependents = ((GetDependentComponentsCommand) targetableCommand).dependents;
    }

    /**
     * Clears both the inputs and the previous result.
     */
    public void reset() {
        this.instanceGuid = null;
        this.componentCode = null;
        this.dependents = null;
    }

    public String getInstanceGuid() {
        return instanceGuid;
    }

    public String getComponentCode() {
        return componentCode;
    }

    public void setDependents(ComponentDTO[] dependentComponents) {
        this.dependents = dependentComponents;
    }
}
