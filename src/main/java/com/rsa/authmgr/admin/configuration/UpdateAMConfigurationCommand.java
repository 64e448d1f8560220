/*
 * Builds a serializable command that writes UI-edited configuration values to the
 * ConfigurationService, for one agent instance, for the deployment-wide global scope, or for both.
 * Callers fill in the name/value data and optional instance id and section names; the
 * TargetableCommand base runs performExecute, which hands the command to the nested Executive. For
 * each chosen scope, Executive reads the stored settings and keeps only the stored keys whose
 * submitted value differs. It writes that subset back and passes it to the audit log. Privilege
 * and not-found failures are audit-logged and rethrown as command-layer exceptions.
 */
package com.rsa.authmgr.admin.configuration;

import com.rsa.authmgr.internal.admin.configuration.AMConfigurationAuditLogUtil;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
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
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Command to set the configuration.
 */
public class UpdateAMConfigurationCommand extends TargetableCommand
    implements Serializable
{
    private static final long serialVersionUID = -2216430805148960457L;
    private String instanceScope = null;
    private String instanceSection = null;
    /**
     * Defaults to true, so the global settings are updated unless a caller turns this off; reset
     * restores the same default.
     */
    private boolean globalScope = true;
    private String globalSection = null;
    /**
     * Submitted settings; Executive turns them into one map that is compared against both the
     * instance and the global settings.
     */
    private NameValuePair[] configdata = null;
    
    /* (non-Javadoc)
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
    throws DataNotFoundException,
    InsufficientPrivilegeException, UnexpectedDataStoreException,
    CommandException, SystemException {
        super.execute();
    }

    
    /* (non-Javadoc)
     * @see com.rsa.command.Command#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget t)
    throws DataNotFoundException,
    InsufficientPrivilegeException, UnexpectedDataStoreException,
    CommandException, SystemException {
          super.execute(t);
    }

    
    /* (non-Javadoc)
     * @see com.rsa.command.base.AbstractCommand#performExecute()
     */
    protected void performExecute()
        throws DataNotFoundException,
        InsufficientPrivilegeException, UnexpectedDataStoreException, InvalidConfigurationException
    {
        // All work happens in the static Executive, which reads the command only through its
        // getters.
        Executive.execute(this);
    }

    
    /**
     * Sets the instance parameter.
     * @param an instance parameter.
     */
    public void setInstanceScope(String scope) {
        this.instanceScope = scope;
    }

    
    /**
     * Sets the configuration data the way the UI used it.
     * @param a NVP array.
     */
    public void setConfigdata(NameValuePair[] theConfigdata) {
        this.configdata = theConfigdata;
    }

    
    /* (non-Javadoc)
     * @see com.rsa.command.base.AbstractCommand#reset()
     */
    public void reset() { 
        // Returns every field to its initial value, including globalScope back to true, so a
        // reused command starts as a fresh one would.
        instanceScope = null;
        instanceSection = null;
        globalSection = null;
        globalScope = true;
        configdata = null;
    }

    
    /* (non-Javadoc)
     * @see com.rsa.command.base.AbstractCommand#copyResult(com.rsa.command.AbstractCommand)
     */
    protected void copyResult(TargetableCommand cmd) { }

    
    /* (non-Javadoc)
     * @see com.rsa.command.base.AbstractCommand#hasReturnResult()
     */
    protected boolean hasReturnResult()
    {
        // Nothing is returned to the caller, which is why copyResult does nothing.
        return false;
    }

    
    /**
     * Returns the configuration data.
      * @return The configuration data.
   */
    public NameValuePair[] getConfigdata() {
        return configdata;
    }

    
    /**
     * Returns the instance scope.
      * @return The instance scope.
   */
    public String getInstanceScope() {
        return instanceScope;
    }

    
    /* (non-Javadoc)
     * @see com.rsa.command.base.AbstractCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // Ready once any of configdata, instanceScope or instanceSection is set; a command with
        // only globalScope true and nothing else set is not ready.
        return configdata != null || instanceScope != null || instanceSection != null;
    }

    
    /**
     * Sets the global section parameter.
     * @param a globalSection parameter.
     */
    public void setGlobalSection(String aGrid) {
        this.globalSection = aGrid;
    }

    
    /**
      * Returns the global section scope.
      * @return The global section scope.
   */
    public String getGlobalSection() {
        return globalSection;
    }


    /**
     * Set whether Global scopes(Global agent information and Global AM setting information)    
     * are to be updated
     *
     * @param tribool whether Global scopes are to be updated
     */
    public void setGlobalScope(boolean tribool)
    {
       this.globalScope = tribool;
    }


    /**
     * Returns whether Global scopes are to be updated
     */
    public boolean getGlobalScope()
    {
       return this.globalScope;
    }


    /**
     * Sets the instance section parameter.
     * @param the instanceSection parameter.
     */
    public void setInstanceSection(String instanceSection) {
        this.instanceSection = instanceSection;
    }

    
    /**
      * Returns the instance section.
      * @return The instance section.
      */
    public String getInstanceSection() {
        return instanceSection;
    }


   /**
    * Inner class that contains all of the business logic.
    */
    private static final class Executive {


        public static void execute(UpdateAMConfigurationCommand cmd)
        throws DataNotFoundException, InsufficientPrivilegeException,
        UnexpectedDataStoreException, InvalidConfigurationException
        {
            // Both services are fetched by bean name on each execution rather than held by the
            // command.
            ConfigurationService config = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
            AMConfigurationAuditLogUtil auditUtil = (AMConfigurationAuditLogUtil) ComponentUtils.getBean("AMConfigurationAuditLogUtil");
            // One map serves both scopes, so a key that exists in both the instance and the global
            // settings gets the same submitted value in each.
            Map<String, Object> amPropertiesFromFront = NameValuePair.toMap(cmd.getConfigdata(), String.class, Object.class);
            try {
                
                // Reused for the instance pass and then the global pass.
                Set propertyKeys = null;
                 //Updates agent instances specific settings.
                if (cmd.getInstanceScope() != null){
                    String instanceID = null;
                    try {
                        // A recognised GUID is replaced by the parsed GUID's string form; if the
                        // type is unknown, the raw scope string is used unchanged as the
                        // configuration id.
                        instanceID = GUID.parse(cmd.getInstanceScope()).toString();
                    } catch (GUID.UnknownGUIDTypeException e) {
                        instanceID = cmd.getInstanceScope();
                    }
                    Map<String, ?> amInstancePropertiesFromDB = null;
                    // With no section, the whole configuration for the instance is read; otherwise
                    // only the named section is read.
                    if(cmd.getInstanceSection() == null){
                        amInstancePropertiesFromDB = config.getConfiguration(instanceID);
                    }else{
                        amInstancePropertiesFromDB = config.getConfiguration(instanceID,cmd.getInstanceSection());
                    }
                    // Iteration is driven by the stored keys, so submitted keys that the stored
                    // settings lack are never written.
                    propertyKeys = amInstancePropertiesFromDB.keySet();
                    Map<String,Object> amInstancePropertiesForUpdate = new HashMap<String,Object>();
                    Iterator i = propertyKeys.iterator();
                    while (i.hasNext()) {
                        Object propertyKey = i.next();
                        if (amPropertiesFromFront.containsKey(propertyKey)) {
                            // The key is cast to String, so the stored configuration is expected
                            // to use string keys.
                            collectOnlyModifiedSettingsForUpdate((String) propertyKey, 
                                    amInstancePropertiesFromDB.get(propertyKey),
                                    amPropertiesFromFront.get(propertyKey), amInstancePropertiesForUpdate);
                        }
                    }
                    // Updates the ConfigurationService with the collected data.
                    updateConfigSettings(config, instanceID, amInstancePropertiesForUpdate);
                    // Log the modified instance settings
                    auditUtil.handleAuditLog(amInstancePropertiesForUpdate, AMDomainObjectType.AM_INSTANCE_SETTINGS);
                }
                
                //Updates global settings.
                if(cmd.getGlobalScope()){
                    Map<String, ?> amGlobalPropertiesFromDB = null;
                    if(cmd.getGlobalSection() == null){
                        // Global settings live under the deployment id; the global section, when
                        // set, narrows the read in the same way as the instance section.
                        amGlobalPropertiesFromDB = config.getConfiguration(IMSGUID.DEPLOYMENT_ID.toString());   
                    }else{
                        amGlobalPropertiesFromDB = config.getConfiguration(
                            IMSGUID.DEPLOYMENT_ID.toString(),cmd.getGlobalSection());   
                    }
                    propertyKeys = amGlobalPropertiesFromDB.keySet();
                    Map<String,Object> amGlobalPropertiesForUpdate = new HashMap<String,Object>();
                    Iterator i = propertyKeys.iterator();
                    while(i.hasNext()){
                        Object propertyKey = i.next();
                        if (amPropertiesFromFront.containsKey(propertyKey)) {
                            collectOnlyModifiedSettingsForUpdate((String) propertyKey,
                                    amGlobalPropertiesFromDB.get(propertyKey), 
                                       amPropertiesFromFront.get(propertyKey), amGlobalPropertiesForUpdate);
                        }
                    }
                    // Updates the ConfigurationService with the collected data.
                    updateConfigSettings(config, IMSGUID.DEPLOYMENT_ID.toString(), amGlobalPropertiesForUpdate);
                    // Log the modified global settings
                    auditUtil.handleAuditLog(amGlobalPropertiesForUpdate, AMDomainObjectType.AM_GLOBAL_SETTINGS);
                }
            }  catch (com.rsa.common.InsufficientPrivilegeException ie) {
                auditUtil.logFailureAuditLog(ie);
                throw new InsufficientPrivilegeException(ie);
            } catch (com.rsa.common.DataNotFoundException cnfe) {
                auditUtil.logFailureAuditLog(cnfe);
                throw new DataNotFoundException(cnfe);
            } 
        }

        
        private static void updateConfigSettings(
                ConfigurationService config, String instanceID,
                Map amPropertiesForUpdate) throws InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException{
            // An empty map skips the service call, so a submission with no changes writes nothing.
            // The caller still passes the empty map to the audit log.
            if (!amPropertiesForUpdate.isEmpty()) {
                try {
                    // Each common-layer exception is wrapped in the command-layer exception of the
                    // same name, so callers see only the declared command exceptions.
                    config.setConfiguration(instanceID, amPropertiesForUpdate);
                } catch (com.rsa.common.InsufficientPrivilegeException ie) {
                    throw new InsufficientPrivilegeException(ie);
                } catch (com.rsa.common.DataNotFoundException cnfe) {
                    throw new DataNotFoundException(cnfe);
                } catch (com.rsa.common.InvalidConfigurationException ice) {
                    throw new InvalidConfigurationException(ice);
                }
            }
        }

        
        /**
         * add only modified properties to the map for update
         * 
         * @param propertyKey
         *            String
         * @param oldValue
         *            Object
         * @param newValue
         *            Object
         * @param amPropertiesForUpdate
         *            Map<String, Object>
         */
        private static void collectOnlyModifiedSettingsForUpdate(
                String propertyKey, Object oldValue, Object newValue,
                Map amPropertiesForUpdate) {
            // Because && binds tighter than ||, a key is added when the new value is null and the
            // old one is not, or when the new value is non-null and not equal to the old one.
            // Examples: old "5", new "5" is skipped. Old "5", new null is added with a null value.
            // Old null, new "7" is added. Both null is skipped. Equality uses equals, so Integer 5
            // against String "5" counts as changed.
            if (newValue == null && oldValue != null || newValue != null
                    && !newValue.equals(oldValue)) {
                amPropertiesForUpdate.put(propertyKey, newValue);
            }
        }
    }
}
