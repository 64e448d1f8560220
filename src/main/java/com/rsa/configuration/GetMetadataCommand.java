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
import java.util.HashMap;
import java.util.Map;

/**
 * This command is used to retrieve metadata for configuration properties.
 */
public class GetMetadataCommand extends TargetableCommand implements Serializable {

	/**
	 * This field holds the serial version ID.
	 */
    @SuppressWarnings("compatibility:6660386132130540695")
    static final long serialVersionUID = 6660386132130540695L;

    // input properties
    private String instance = null;
    private String section = null;

    // command output properties
    private Map<String, Object> properties = new HashMap<String, Object>();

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
                                 InsufficientPrivilegeException,
                                 UnexpectedDataStoreException,
                                 CommandException, SystemException {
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
        String instanceID = null;
        try {
        	// A scope that parses as a GUID is normalised to its canonical text; any other scope
        	// is passed through as given.
        	instanceID = GUID.parse(instance).toString();
        } catch (GUID.UnknownGUIDTypeException e) {
        	instanceID = instance;
        }
        try {
            // without a section the whole metadata of the instance is read
            if (section == null) {
                // A null section reads metadata for the whole instance; otherwise only that
                // section.
                properties = config.getMetadata(instanceID);
            } else {
                properties = config.getMetadata(instanceID, section);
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
     * Gets the metadata instance.
     *
     * @return The metadata instance.
     */
    @Deprecated
    public String getInstance() {
        return this.instance;
    }

    /**
     * Gets the metadata scope
     *
     * @return The metadata scope.
     */
    public String getScope() {
        // Scope and the deprecated instance property share one field, so either setter affects
        // both getters.
        return this.instance;
    }

    /**
     * Gets the metadata section.
     *
     * @return The metadata section.
     */
    public String getSection() {
        return this.section;
    }

    /**
     * Sets the metadata section.
     *
     * @param section The metadata section to set.
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * @deprecated Use setScope instead
     *
     * Sets the metadata instance.
     *
     * @param instance The metadata instance to set.
     */
    @Deprecated
    public void setInstance(String instance) {
        this.instance = instance;
    }

    /**
     * Sets the metadata scope
     *
     * @param scope The metadata scope to set.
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

	/**
	 * Sets the properties.
	 * @param properties The properties to set.
	 */
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

    // overrides Command.reset
    @Override
    public void reset() {
        instance = null;
        section = null;
        // Properties become null here even though the field starts as an empty map, so callers
        // must check for null after reset.
        properties = null;
    }

    // overrides TargetableCommand.copyResult
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // The cast fails unless tc is a GetMetadataCommand.
        final GetMetadataCommand result = (GetMetadataCommand)tc;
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
}
