/*
 * Sets configuration data at a scope, given as a GUID string or a path, by handing a
 * String-to-Object map to the ConfigurationService bean. The scope and the map are filled through
 * setters. The execute overloads pass through to the inherited versions, while performExecute does
 * the lookup, resolves the scope and calls the service. isReadyToCallExecute reports ready only
 * when both inputs are present and the map is non-empty. Service exceptions are rewrapped as
 * command-layer exceptions, and no result is returned.
 */
package com.rsa.configuration;

import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;
import java.util.Map;

public class SetConfigurationCommand extends TargetableCommand implements Serializable {
    static final long serialVersionUID = -1766152629504692446L;
    
    private String instance;
    /**
     * Unlike the metadata map in the install command, this field has no default, so it is null
     * until setConfigdata is called.
     */
    private Map<String, Object> configdata;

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
        String instanceID;
        try {
        	// A parsed GUID goes on in its toString form; a string rejected with
        	// UnknownGUIDTypeException is taken as a scope path and passed unchanged.
        	instanceID = GUID.parse(instance).toString();
        } catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
        	// Assume the instance is a scope...
        	instanceID = instance;
        }
        try {
            // The map is passed by reference, exactly as setConfigdata stored it; the service
            // exceptions below are rewrapped with the original as cause.
            config.setConfiguration(instanceID, configdata);
        } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(ie);
        } catch (com.rsa.common.DataNotFoundException cnfe) {
            throw new com.rsa.command.exception.DataNotFoundException(cnfe);
        } catch (com.rsa.common.InvalidConfigurationException ice) {
            throw new com.rsa.command.exception.InvalidConfigurationException(ice);
        }
    }
    
    protected boolean isReadyToCallExecute() {
    	boolean ready = false;
    	
    	// All three checks are needed: scope set, map set, and map non-empty. For example, scope
    	// "a" with an empty map gives false, as does a full map with no scope. The getters are
    	// used here, so a subclass that overrides them changes this test.
    	if ((this.getScope() != null) && (this.getConfigdata() != null) && (this.getConfigdata().size() > 0)) {
    		ready = true;
    	}
    	
    	return ready;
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
     * the scope instanceID or path
     *
     * @param scope
     */
    public void setScope(String scope) {
        this.instance = scope;
    }

    public void setConfigdata(Map<String, Object> configdata) {
        this.configdata = configdata;
    }

    public void reset() {
        instance = null;
        // Leaves the command in the not-ready state, since both inputs become null.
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
    public Map<String, Object> getConfigdata() {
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
 
    protected byte getCmdCategory() {
        // Returns the same literal 68 for every instance, whatever the inputs are.
        return 68;
    }
}
