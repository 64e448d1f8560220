package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.SessionConfig;

/**
 * Command to update the configuration of an instance of the Session Service.
 *
 */
public class UpdateSessionConfigCommand extends TargetableCommand {

    /**
     * Serialization id for command instances sent to a target.
     */
    private static final long serialVersionUID = -5230351475751932216L;

    /**
     * GUID string of the Session Service instance, parsed at execution time.
     */
    private String           instance      = null;
    /**
     * New configuration, converted into a SessionConfig on the target at execution time.
     */
    private SessionConfigDTO sessionConfig = null;


    /**
     * Constructor.
     */
    public UpdateSessionConfigCommand() {
        super();
    }


    /**
     * Constructor.
     *
     * @param instance
     *            the GUID of the instance
     * @param sessionConfig
     *            the session config dto
     */
    public UpdateSessionConfigCommand(String instance, SessionConfigDTO sessionConfig) {
        super();

        this.instance = instance;
        // Both values are stored unchecked; the DTO reference is kept, not copied.
        this.sessionConfig = sessionConfig;
    }


    /**
     * Sets the GUID of the Session Service instance.
     *
     * @param instance
     *            the instance GUID
     */
    public void setInstance(String instance) {
        this.instance = instance;
    }


    /**
     * Returns the GUID of the Session Service instance.
     *
     * @return the instance GUID
     */
    public String getInstance() {
        return instance;
    }


    /**
     * Sets the session config.
     *
     * @param sessionConfig
     *            the session config
     */
    public void setSessionConfig(SessionConfigDTO sessionConfig) {
        this.sessionConfig = sessionConfig;
    }


    /**
     * Returns the session config.
     *
     * @return the session config
     */
    public SessionConfigDTO getSessionConfig() {
        return sessionConfig;
    }


    /**
     * Executes the command by calling the superclass' execute() method.
     *
     * @exception CommandException
     *                if a general error occurs during command execution
     * @exception InsufficientPrivilegeException
     *                if the caller does not have the necessary privilege to execute the command
     * @exception DataNotFoundException
     *                if the specified Session Service configuration does not exist
     * @exception DuplicateDataException
     *                if the configuration duplicates existing data
     * @exception InvalidConfigurationException
     *                if the new configuration was rejected
     * @exception InvalidArgumentException
     *                if an argument of the command is not valid
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, DataNotFoundException,
                                  DuplicateDataException, InvalidConfigurationException,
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
     *                if the specified Session Service configuration does not exist
     * @exception DuplicateDataException
     *                if the configuration duplicates existing data
     * @exception InvalidConfigurationException
     *                if the new configuration was rejected
     * @exception InvalidArgumentException
     *                if an argument of the command is not valid
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException,
                                                     DataNotFoundException, DuplicateDataException,
                                                     InvalidConfigurationException, InvalidArgumentException,
                                                     CommandException, SystemException {
        super.execute(target);
    }


    /**
     * Returns the command to its initial state.
     */
    public void reset() {
        // Clears both inputs. The command carries no result.
        this.instance = null;
        this.sessionConfig = null;
    }


    /**
     * Indicates whether the command is ready to call execute().
     *
     * @return true if instance and sessionConfig are not null
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is rejected. An empty instance string passes here and fails later in
        // GUID.parse.
        return this.instance != null && this.sessionConfig != null;
    }


    /**
     * Returns true if this is a command which returns a result; otherwise, returns false.
     *
     * @return false - this command does not return a result
     */
    @Override
    protected boolean hasReturnResult() {
        // No result is returned, so nothing is copied back from the target after execution.
        return false;
    }


    /**
     * Executes this command within the target JVM. This method will perform an update operation
     * using the current instance and sessionConfig attributes.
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
            ConfigAdministration configAdministration = SessionConfigUtils.getConfigAdministration();
            // The config is converted before the instance GUID is parsed. A rejected config is
            // reported even when the instance is also malformed.
            SessionConfig config = SessionConfigUtils.convert(this.sessionConfig);

            // The update is attempted only after both the conversion and the parse have succeeded.
            configAdministration.update(GUID.parse(this.instance), config);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each com.rsa.common exception is mapped to the command-layer type with the same
            // name.
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidConfigurationException e) {
            throw new InvalidConfigurationException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // A malformed instance GUID becomes InvalidArgumentException with key "INVALID_GUID".
            // Conversion failures are already thrown as command-layer types.
            throw new InvalidArgumentException( e.getMessage(), "INVALID_GUID", (Object[]) null );
        }
    }
}
