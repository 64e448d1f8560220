package com.rsa.session.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.StringSearchType;
import com.rsa.common.SystemException;
import com.rsa.ims.session.ConfigAdministration;

/**
 * Searches the resource class configurations by name.
 *
 */
public class SearchResourceClassConfigsCommand extends TargetableCommand {

    /**
     * Serialization id for command instances sent to and returned from a target.
     */
    private static final long serialVersionUID = 3790913896819502115L;

    private String                 name    = null;
    /**
     * Match mode applied to name by the service search. It is required before execution.
     */
    private StringSearchType       type    = null;
    /**
     * Search result. It is null before execution and also when the service returns null, since the
     * conversion keeps null.
     */
    private ResourceClassConfigDTO configs[] = null;
    /**
     * Maximum number of results requested. The default 0 leaves the command not ready.
     */
    private int                    limit   = 0;


    /**
     * Constructor.
     */
    public SearchResourceClassConfigsCommand() {
        super();
    }


    /**
     * Constructor with parameters.
     *
     * @param type
     * @param limit
     * @param name
     */
    public SearchResourceClassConfigsCommand(StringSearchType type,
                                                int limit,
                                                String name) {
        super();

        this.type = type;
        // Values are stored unchecked; isReadyToCallExecute decides whether they are usable.
        this.limit = limit;
        this.name = name;
    }


    /**
     * Sets the resource class configs.
     *
     * @param configs
     *            the resource class configs
     */
    public void setConfigs(ResourceClassConfigDTO configs[]) {
        this.configs = configs;
    }


    /**
     * Returns the resource class configs found by the search.
     *
     * @return the resource class configs
     */
    public ResourceClassConfigDTO[] getConfigs() {
        return this.configs;
    }


    /**
     * Sets the limit to search result.
     *
     * @param limit
     *            the limit
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }


    /**
     * Returns the limit of searching.
     *
     * @return the limit of searching
     */
    public int getLimit() {
        return this.limit;
    }


    /**
     * Sets the name used to search resource class configurations.
     *
     * @param name
     *            the name used to search resource class configurations
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns the name used to search resource class configurations.
     *
     * @return the name used to search resource class configurations
     */
    public String getName() {
        return this.name;
    }


    /**
     * Sets the search type.
     *
     * @param type
     *            the search type.
     */
    public void setType(StringSearchType type) {
        this.type = type;
    }


    /**
     * Returns the type of searching.
     *
     * @return the type of searching
     */
    public StringSearchType getType() {
        return this.type;
    }


    /**
     * Executes the command by calling the superclass' execute() method.
     *
     * @exception CommandException
     *                if a general error occurs during command execution
     * @exception InsufficientPrivilegeException
     *                if the caller does not have the necessary privilege to execute the command
     * @exception InvalidArgumentException
     *                if one of the arguments passed to the command is not correct
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, InvalidConfigurationException, CommandException, SystemException {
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
     * @exception InvalidArgumentException
     *                if one of the arguments passed to the command is not correct
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    public void execute(CommandTarget target) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, InvalidConfigurationException, CommandException,
            SystemException {
        super.execute(target);
    }


    /**
     * Returns the command to its initial state.
     */
    public void reset() {
        // Restores every field to its declared default, including limit 0, so a reset command is
        // not ready until reconfigured.
        this.type = null;
        this.limit = 0;
        this.name = null;
        this.configs = null;
    }


    /**
     * Indicates whether the command is ready to call execute().
     *
     * @return true if the search type and name are not null and the limit is positive
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // The limit must be at least 1 and both type and name must be non-null. An empty name is
        // accepted, for example ("", limit 10) passes.
        return this.type != null && this.limit > 0 && this.name != null;
    }


    /**
     * Gets the category of this command.
     *
     * @return the command category code
     */
    @Override
    protected byte getCmdCategory() {
        // Same category code as the lookup commands in this package.
        return 66;
    }


    /**
     * Executes this command within the target JVM. This method will perform a search operation
     * using the current type, limit and name attributes.
     *
     * @exception CommandException
     *                if a non-system error occurs; encapsulates the other exception types (non-
     *                system) as a nested exception
     * @exception SystemException
     *                if a system error occurs during command execution
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {

        // This call is outside the try, so anything it throws is not mapped by the catches below.
        ConfigAdministration configAdmin = SessionConfigUtils.getConfigAdministration();
        try {
            // The type, limit and name are passed as given. The conversion keeps the array length,
            // and a null entry stays null.
            this.configs = SessionConfigUtils.convert(configAdmin.searchResourceClassConfigs(this.type, this.limit, this.name));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each com.rsa.common exception is rewrapped as the command-layer type of the same
            // name. No GUID is parsed here, so there is no INVALID_GUID mapping.
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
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
        // Assumes the executed command is of this class. The array reference is shared, not
        // copied.
        this.configs = ((SearchResourceClassConfigsCommand) command).configs;
    }
}
