package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;

/**
 * Command to look-up the configuration of the specified Resource Class.
 *
 */
public class LookupResourceClassConfigCommand extends TargetableCommand {

    /**
     * Serialization id for command instances sent to and returned from a target.
     */
    private static final long serialVersionUID = -554927281731409762L;

    /**
     * Result of the lookup. It is set by performExecute on the target and brought back to the
     * caller by copyResult. It stays null until a lookup has completed.
     */
    private ResourceClassConfigDTO resourceClassConfig = null;
    /**
     * Resource class GUID kept as a string. It is parsed only in performExecute, so a malformed
     * value shows up at execution time as InvalidArgumentException, not here.
     */
    private String                 guid                = null;


    /**
     * Constructor.
     */
    public LookupResourceClassConfigCommand() {
        super();
    }


    /**
     * Constructor.
     *
     * @param guid
     *            the GUID of the Resource Class to lookup
     */
    public LookupResourceClassConfigCommand(String guid) {
        super();

        // The GUID is stored as given. Null leaves the command not ready to execute.
        this.guid = guid;
    }


    /**
     * Sets the GUID.
     *
     * @param guid
     *            the GUID
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }


    /**
     * Returns the GUID.
     *
     * @return the GUID
     */
    public String getGuid() {
        return guid;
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
     *                if the specified Resource Class does not exist
     * @exception InvalidArgumentException
     *                if an argument of the command is not valid
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, CommandException, SystemException {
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
     *                if the specified Resource Class does not exist
     * @exception InvalidArgumentException
     *                if an argument of the command is not valid
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }


    /**
     * Returns the command to its initial state.
     */
    public void reset() {
        // Clears the result together with the input, so a reused instance never reports the config
        // from an earlier lookup.
        this.guid = null;
        this.resourceClassConfig = null;
    }


    /**
     * Indicates whether the command is ready to call execute().
     *
     * @return true if guid is not null
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is rejected here. An empty or malformed string passes and is left to
        // GUID.parse in performExecute.
        return this.guid != null;
    }


    /**
     * Gets the category of this command.
     *
     * @return the command category code
     */
    @Override
    protected byte getCmdCategory() {
        // Same category code as the other lookup and search commands in this package.
        return 66;
    }


    /**
     * Executes this command within the target JVM. This method will perform an lookup operation
     * using the current guid attribute.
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
            // GUID.parse runs before the administration call, so an unparseable GUID never reaches
            // the config administration.
            this.resourceClassConfig = SessionConfigUtils.convert(SessionConfigUtils.getConfigAdministration().lookupResourceClassConfig(
                    GUID.parse(this.guid)));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // An unrecognised GUID type is reported as an invalid argument with key "INVALID_GUID"
            // and no message arguments, as in the other commands here.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", (Object[]) null);
        }
    }


    /**
     * Copies the result of a command to the current instance.
     *
     * @param command
     *            the command
     */
    @Override
    protected void copyResult(TargetableCommand command) {
        // Assumes the executed command is of this class. The DTO reference is taken over as is, so
        // both commands then hold the same result object.
        this.resourceClassConfig = ( (LookupResourceClassConfigCommand) command ).resourceClassConfig;
    }
}
