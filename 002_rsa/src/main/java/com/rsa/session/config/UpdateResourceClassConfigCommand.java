package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ResourceClassConfig;

/**
 * Command to update the configuration of a resource class.
 *
 */
public class UpdateResourceClassConfigCommand extends TargetableCommand {

    /**
     * Serialization id for command instances sent to a target.
     */
    private static final long serialVersionUID = -5230351475751932216L;

    /**
     * New configuration to apply. Its GUID identifies the resource class being updated.
     */
    private ResourceClassConfigDTO resourceClassConfig = null;


    /**
     * Constructor.
     */
    public UpdateResourceClassConfigCommand() {
        super();
    }


    /**
     * Constructor.
     *
     * @param resourceClassConfig
     *            the new resource class configuration
     */
    public UpdateResourceClassConfigCommand(ResourceClassConfigDTO resourceClassConfig) {
        super();

        // The DTO reference is kept, not copied, so changes made by the caller before execution
        // are sent.
        this.resourceClassConfig = resourceClassConfig;
    }


    /**
     * Sets the resource class config.
     *
     * @param resourceClassConfig
     *            the resource class config
     */
    public void setResourceClassConfig(ResourceClassConfigDTO resourceClassConfig) {
        this.resourceClassConfig = resourceClassConfig;
    }


    /**
     * Returns the resource class config.
     *
     * @return the resource class config
     */
    public ResourceClassConfigDTO getResourceClassConfig() {
        return resourceClassConfig;
    }


    /**
     * Executes the command by calling the superclass' execute() method.
     *
     * @exception CommandException
     *                if a general error occurs during command execution
     * @exception InsufficientPrivilegeException
     *                if the caller does not have the necessary privilege to execute the command
     * @exception DataNotFoundException
     *                if the specified resource class does not exist
     * @exception DuplicateDataException
     *                if the resource class duplicates existing data
     * @exception InvalidArgumentException
     *                if an argument of the command is not valid
     * @exception InvalidConfigurationException
     *                if the new configuration was rejected
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, DataNotFoundException,
            DuplicateDataException, InvalidArgumentException, InvalidConfigurationException,
            CommandException, SystemException {
        super.execute();
    }


    /**
     * Executes the command by calling the superclass' execute(CommandTarget) method.
     *
     * @param target
     *            The target on which to execute the command
     * @exception CommandException
     *                if a general error occurs during command execution
     * @exception InsufficientPrivilegeException
     *                if the caller does not have the necessary privilege to execute the command
     * @exception DataNotFoundException
     *                if the specified resource class does not exist
     * @exception DuplicateDataException
     *                if the resource class duplicates existing data
     * @exception InvalidArgumentException
     *                if an argument of the command is not valid
     * @exception InvalidConfigurationException
     *                if the new configuration was rejected
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException,
            DataNotFoundException, DuplicateDataException, InvalidArgumentException,
            InvalidConfigurationException, CommandException, SystemException {
        super.execute(target);
    }


    /**
     * Returns the command to its initial state.
     */
    public void reset() {
        // Only the input is held, since this command returns no result.
        this.resourceClassConfig = null;
    }


    /**
     * Indicates whether the command is ready to call execute().
     *
     * @return true if resourceClassConfig is not null
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is checked here. Field values are validated during conversion and by the
        // service.
        return this.resourceClassConfig != null;
    }


    /**
     * Returns true if this is a command which returns a result; otherwise, returns false.
     *
     * @return false -- this command does not return a result
     */
    @Override
    protected boolean hasReturnResult() {
        // No result is returned, so nothing is copied back from the target after execution.
        return false;
    }


    /**
     * Executes this command within the target JVM. This method will perform an update operation
     * using the current resourceClassConfig attribute.
     *
     * @exception CommandException
     *                if a non-system error occurs; encapsulates the other exception types (non-
     *                system) as a nested exception
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        try {
            // The conversion is inside the try, so its InvalidArgumentException and
            // InvalidConfigurationException propagate directly. A rejected DTO stops execution
            // before any update call.
            ResourceClassConfig config = SessionConfigUtils.convert(this.resourceClassConfig);
            // The update runs only if the conversion succeeded.
            SessionConfigUtils.getConfigAdministration().updateResourceClassConfig(config);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each com.rsa.common exception is rewrapped as the command-layer type of the same
            // name.
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidConfigurationException e) {
            throw new InvalidConfigurationException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            // A duplicate is reported as DuplicateDataException, for example when the update
            // clashes with existing data.
            throw new DuplicateDataException(e);
        }
    }
}
