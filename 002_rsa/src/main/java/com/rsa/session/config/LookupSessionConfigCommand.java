package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ConfigAdministration;

/**
 * Command to look-up the configuration of an instance of the Session Service.
 *
 */
public class LookupSessionConfigCommand extends TargetableCommand {

    /**
     * Serialization id for command instances sent to and returned from a target.
     */
    private static final long serialVersionUID = -554927281731409762L;

    /**
     * GUID string of the Session Service instance. It is parsed only at execution, together with
     * guid.
     */
    private String           instance      = null;
    /**
     * Lookup result. It is null until performExecute has run and copyResult has brought it back.
     */
    private SessionConfigDTO sessionConfig = null;
    /**
     * GUID string of the configuration itself. Both this and instance are needed for the lookup.
     */
    private String           guid          = null;


    /**
     * Constructor.
     */
    public LookupSessionConfigCommand() {
        super();
    }


    /**
     * Constructor.
     *
     * @param instance
     *            the GUID of the Session Service instance to lookup
     * @param guid
     *            the GUID of the Session Service configuration to lookup
     */
    public LookupSessionConfigCommand(String instance, String guid) {
        super();

        // Both values are stored unchecked. Readiness is decided only by isReadyToCallExecute.
        this.instance = instance;
        this.guid = guid;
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
     * @exception InvalidConfigurationException
     *                if the configuration is not valid
     * @exception InvalidArgumentException
     *                if an argument of the command is not valid
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException, InvalidArgumentException, CommandException,
            SystemException {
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
     * @exception InvalidConfigurationException
     *                if the configuration is not valid
     * @exception InvalidArgumentException
     *                if an argument of the command is not valid
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidConfigurationException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(target);
    }


    /**
     * Returns the command to its initial state.
     */
    public void reset() {
        // Clears both inputs and the previous result, so a reused command starts from the same
        // state as a new one.
        this.instance = null;
        this.guid = null;
        this.sessionConfig = null;
    }


    /**
     * Indicates whether the command is ready to call execute().
     *
     * @return true if instance and guid are not null and not empty
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Unlike the resource class lookup, empty strings are also rejected here. Both GUIDs must
        // be non-null and non-empty, for example instance="" makes the command not ready.
        return ( this.instance != null && !"".equals(this.instance) ) &&
               ( this.guid != null && !"".equals(this.guid) );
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
     * using the current instance and guid attributes.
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
            // The administration object is fetched inside the try, but none of the caught
            // exception types come from this call.
            ConfigAdministration configAdministration = SessionConfigUtils.getConfigAdministration();

            // The instance GUID is parsed before the config GUID. If both are malformed, the first
            // failure reported concerns the instance.
            this.sessionConfig = SessionConfigUtils.convert(configAdministration.lookup(
                    GUID.parse(this.instance), GUID.parse(this.guid)));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each com.rsa.common exception is mapped to the command-layer type with the same
            // name.
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // An unrecognised GUID type in either value becomes InvalidArgumentException with key
            // "INVALID_GUID".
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
        // Assumes the executed command is of this class. Only the result is copied; instance and
        // guid are left as they were.
        this.sessionConfig = ( (LookupSessionConfigCommand) command ).sessionConfig;
    }
}
