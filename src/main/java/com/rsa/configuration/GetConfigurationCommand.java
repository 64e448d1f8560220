package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;
import java.util.Map;

/**
 * This command is used to retrieve the local properties of the instance.
 */
public class GetConfigurationCommand extends TargetableCommand implements Serializable {

	/**
	 * This field holds the serial version ID.
	 */
    @SuppressWarnings("compatibility:8011314815256930938")
    static final long serialVersionUID = 8011314815256930938L;

    // input properties
    private String instance;
    private String section;

    // command output properties
    private Map<String, Object> properties;

    /**
     * Every command in this file returns 0 here and category 66 below.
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
                                 InsufficientPrivilegeException,
                                 UnexpectedDataStoreException,
                                 CommandException, SystemException {
        // Delegates unchanged; it is overridden only to declare the exception list.
        super.execute();
    }

    // overrides SOAPCommand.execute
    @Override
    public void execute(final CommandTarget cmdTarget)
            throws DataNotFoundException,
                   InsufficientPrivilegeException,
                   UnexpectedDataStoreException,
                   CommandException, SystemException {
        super.execute(cmdTarget);
    }

    // overrides Command.performExecute
    @Override
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException {

        final ConfigurationService config = (ConfigurationService)
                ComponentUtils.getBean("ConfigurationService");
        String instanceID;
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
                // A null section reads every property of the instance; otherwise only that section
                // is read.
                properties = config.getConfiguration(instanceID);
            } else {
                properties = config.getConfiguration(instanceID, section);
            }
        } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            // Library exceptions are wrapped into the command exception types this method
            // declares.
            throw new InsufficientPrivilegeException(ie);
        } catch (com.rsa.common.DataNotFoundException cnfe) {
            throw new DataNotFoundException(cnfe);
        }
    }

    // overrides Command.isReadyToCallExecute
    @Override
    protected boolean isReadyToCallExecute() {
    	
    	boolean ready = false;
    	
    	// Ready as soon as a scope is set; the section may stay null.
    	if(this.getScope() != null) {
    		ready = true;
    	}
    	
        return ready;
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
    public Map<String, Object> getProperties() {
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
        // The cast fails unless tc is a GetConfigurationCommand.
        final GetConfigurationCommand result = (GetConfigurationCommand)tc;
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
	 * @param properties The properties to set.
	 */
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
