/*
 * Carries a configuration update as a serializable command: a scope string and an array of
 * name/value pairs are set on the command, and the command is then executed. performExecute
 * fetches the ConfigurationService bean, normalises the scope, and sends the pairs to the service
 * as a map. Service exceptions are rethrown as the command-layer exceptions. The command returns
 * no result, and it counts as ready only once configdata has been set.
 */
package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;

public class UpdateConfigurationCommand extends TargetableCommand implements Serializable {
    static final long serialVersionUID = -1766152629504692447L;
    /**
     * Holds the scope. setInstance and setScope both write this field, and getInstance and
     * getScope both read it.
     */
    private String   instance   = null;
    /**
     * The readiness check depends on this field being non-null. A null scope does not block
     * execution.
     */
    private NameValuePair[]   configdata = null;
    
    public UpdateConfigurationCommand() {
        super();
    }
    
    @Override
    public
    void execute() throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, CommandException, SystemException {
        super.execute();
    }
    
    @Override
    public
    void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, CommandException, SystemException {
        super.execute(target);
    }
    
    /**
    * Always validates a GUID first.  If it's a valid GUID then the instance parameter
    * gets translated to a GUID format.  Otherwise, it stays as-is in string format.
    */
    @Override
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidConfigurationException {
        // The bean is looked up by name on every execution, and the command keeps no reference to
        // it.
        ConfigurationService bean = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
        String                      validInstance   = null;
        
        try {
            validInstance = GUID.parse(instance).toString();
        }
        catch(GUID.UnknownGUIDTypeException e) {
            validInstance = instance;
        }
        
        try {
            // The return sits inside the try, so the catch clauses below only ever handle failures
            // from the service call.
            bean.setConfiguration(validInstance, NameValuePair.toMap(configdata));
            return;
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InvalidConfigurationException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * @param component the name of the component the configuration is for
     */
    @Deprecated
    public
    void setInstance(String component) {
        this.instance = component;
    }
    
    public
    void setScope(String component) {
        this.instance = component;
    }
    
    /**
    * @param configdata a collection of name/value pairs to update
    */
    public
    void setConfigdata(NameValuePair[] configdata) {
        this.configdata = configdata;
    }
    
    /**
     * Clears both fields so the command can be reused. After a reset, isReadyToCallExecute returns
     * false until setConfigdata is called again.
     */
    public
    void reset() {
        this.instance = null;
        this.configdata = null;
    }
    
    /**
     * Left empty because hasReturnResult reports false, so there is nothing to copy back.
     */
    @Override
    protected
    void copyResult(TargetableCommand command) {
    }
    
    @Override
    protected
    boolean hasReturnResult() {
        return false;
    }
    
    /**
     * @return the configuration values being set
     */
    public
    NameValuePair[] getConfigdata() {
        return this.configdata;
    }
    
    /**
     * @return instance to set the configdata against
     */
    @Deprecated
    public
    String getInstance() {
        return this.instance;
    }
    
    public
    String getScope() {
        return this.instance;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // Only configdata is checked, so a command with a null scope still passes and its scope
        // goes to GUID.parse.
        return this.configdata != null;
    }
}
