/*
 * Sets configuration at a scope from an array of name-value pairs, converting the array into a
 * String-to-Object map. The map goes to the ConfigurationService setConfiguration call, the same
 * call the map-based set command uses. Setters fill the scope and the pairs. The execute overloads
 * pass through to the inherited versions, while performExecute resolves the scope, converts the
 * pairs and calls the service, rewrapping its exceptions as command-layer types.
 * isReadyToCallExecute checks only that the pair array is present.
 */
package com.rsa.configuration;

import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;

/**
 * Command to update configuration at a scope.
 */
public class UpdateConfigurationCommand extends TargetableCommand implements Serializable {
    static final long serialVersionUID = -1766152629504692447L;

    // Input
    private String          instance   = null;
    /**
     * Null until setConfigdata is called; the command keeps an array rather than a map, and
     * conversion happens only at execution time.
     */
    private NameValuePair[] configdata = null;

    // Output
    // none

    public void execute() throws com.rsa.command.exception.DataNotFoundException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.common.UnexpectedDataStoreException,
                                 com.rsa.command.CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws com.rsa.command.exception.DataNotFoundException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.common.UnexpectedDataStoreException,
                                 com.rsa.command.CommandException, SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws com.rsa.command.exception.DataNotFoundException,
                                         com.rsa.command.exception.InsufficientPrivilegeException,
                                         com.rsa.common.UnexpectedDataStoreException,
                                         com.rsa.command.exception.InvalidConfigurationException {
        ConfigurationService config = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
        String instanceID = null;
        try {
        	// A parsed GUID is passed in its toString form; a string rejected with
        	// UnknownGUIDTypeException is used unchanged as a scope path.
        	instanceID = GUID.parse(instance).toString();
        } catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
        	// Assume the instance is a scope...
        	instanceID = instance;
        }
        try {
            // NameValuePair.toMap turns the pair array into a map with String keys and Object
            // values just before the call. The conversion therefore runs only here, during
            // execution, not when setConfigdata stores the array.
            config.setConfiguration(instanceID,NameValuePair.toMap(configdata,String.class,Object.class));

        } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(ie);
        } catch (com.rsa.common.DataNotFoundException cnfe) {
            throw new com.rsa.command.exception.DataNotFoundException(cnfe);
        } catch (com.rsa.common.InvalidConfigurationException ice) {
            throw new com.rsa.command.exception.InvalidConfigurationException(ice);
        }
    }

    /**
     * Note: setScope() should be used for real.
     * @param instance
     * @see setScope
     */
    @Deprecated
    public void setInstance(String instance) {
        this.instance = instance;
    }

    /**
     * The scope path or instanceID.
     *
     * @param scope
     */
    public void setScope(String scope) {
        this.instance = scope;
    }

    /**
     * The name-value data of scope.
     *
     * @param configdata
     */
    public void setConfigdata(NameValuePair[] configdata) {
        // Stores the array reference without copying, so edits the caller makes to its elements
        // before execution are seen.
        this.configdata = configdata;
    }

    public void reset() {
        instance   = null;
        configdata = null;
    }

    protected void copyResult(TargetableCommand tc) {
        // no result.
    }

    protected boolean hasReturnResult() {
        // no result.
        return false;
    }

    /**
     * @return the config data
     */
    public NameValuePair[] getConfigdata() {
        return configdata;
    }

    /**
     * Note: getScope() should be used for real.
     * @see getScope
     * @return instance
     */
    @Deprecated
    public String getInstance() {
        return instance;
    }

    /**
     * the scope path or instanceID
     *
     * @return the scope
     */
    public String getScope() {
        return this.instance;
    }

    @Override
    protected boolean isReadyToCallExecute() {
    	// Only the array is checked, so an empty array or a null scope still counts as ready. For
    	// example, new NameValuePair[0] gives true, whereas the map-based set command needs both a
    	// scope and a non-empty map.
    	if (configdata != null) {
    		return true;
    	} else {
    		return false;
    	}
    }
}
