package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;

/**
 * This command is used to retrieve the local properties of the instance.
 */
public class GetSectionConfigurationCommand extends TargetableCommand implements
        Serializable {

    /**
	 * This field holds the serial version ID.
	 */
    @SuppressWarnings("compatibility:8011314815256930939")
    static final long serialVersionUID = 8011314815256930939L;

    // input properties
    private String instance = null;
    private String section = null;

    // command output properties
    private NameValuePair[] properties = null;

    /**
     * Same options as the other configuration commands: 0 here and category 66 below.
     */
    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    // overrides SOAPCommand.execute
    @Override
    public void execute() throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException,
            CommandException, SystemException {
        super.execute();
    }

    // overrides SOAPCommand.execute
    @Override
    public void execute(final CommandTarget cmdTarget)
            throws DataNotFoundException, InsufficientPrivilegeException,
            UnexpectedDataStoreException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    // overrides Command.performExecute
    @Override
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException {

        final ConfigurationService config = (ConfigurationService) ComponentUtils
                .getBean("ConfigurationService");
        String instanceID = null;
        try {
            // A scope that parses as a GUID is normalised to its canonical text; any other scope
            // is passed through as given.
            instanceID = GUID.parse(instance).toString();
        } catch (GUID.UnknownGUIDTypeException e) {
            instanceID = instance;
        }
        try {
            // without a section the whole configuration of the instance is read
            if (section == null) {
                // Flattens the map into name-value pairs; because readiness requires a section,
                // this branch is not reached through the normal readiness check.
                properties = NameValuePair.fromMap(config
                        .getConfiguration(instanceID));
            } else {
                properties = NameValuePair.fromMap(config.getConfiguration(
                        instanceID, section));
            }
        } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            // Library exceptions are wrapped into the command exception types this method
            // declares.
            throw new InsufficientPrivilegeException(ie);
        } catch (com.rsa.common.DataNotFoundException cnfe) {
            throw new DataNotFoundException(cnfe);
        }
    }

    /**
     * @deprecated Use getScope instead
     *
     * Gets the configuration instance.
     *
     * @return The configuration instance.
     */
    @Deprecated
    public String getInstance() {
        return this.instance;
    }

    /**
     * Gets the configuration scope
     *
     * @return The configuration scope.
     */
    public String getScope() {
        // Scope and the deprecated instance property share one field, so either setter affects
        // both getters.
        return this.instance;
    }

    /**
     * Gets the configuration section.
     *
     * @return The configuration section.
     */
    public String getSection() {
        return this.section;
    }

    /**
     * Sets the configuration section.
     *
     * @param section The configuration section to set.
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * @deprecated Use setScope instead
     *
     * Sets the configuration instance.
     *
     * @param instance The configuration instance to set.
     */
    @Deprecated
    public void setInstance(String instance) {
        this.instance = instance;
    }

    /**
     * Sets the configuration scope
     *
     * @param scope The configuration scope to set.
     */
    public void setScope(String scope) {
        this.instance = scope;
    }

    /**
     * Gets the properties.
     *
     * @return The properties.
     */
    public NameValuePair[] getProperties() {
        return this.properties;
    }

    // overrides Command.reset
    @Override
    public void reset() {
        // Clears inputs as well as output, so scope and section must be set again before reuse.
        instance = null;
        section = null;
        properties = null;
    }

    // overrides TargetableCommand.copyResult
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // The cast fails unless tc is a GetSectionConfigurationCommand.
        final GetSectionConfigurationCommand result = (GetSectionConfigurationCommand) tc;
        // Inputs are copied back along with properties, so this command reflects the executed one.
        instance = result.getScope();
        properties = result.getProperties();
        section = result.getSection();
    }

    @Override
    protected boolean hasReturnResult() {
        // Tells the framework a result exists, so copyResult is called.
        return true;
    }

    /**
     * Sets the properties.
     *
     * @param properties
     *            The properties to set.
     */
    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Ready only once a section is set; unlike GetConfigurationCommand, the scope is not
        // checked.
        if(this.section != null) {
            return true;
        }
        return false;
    }
}
