/*
 * Reads configuration properties for one instance scope and, unless that is turned off, for the
 * deployment scope as well, then returns them merged as name/value pairs. Callers set the scope
 * and sections and then execute. performExecute does the lookup through the ConfigurationService
 * bean and stores the merged result in properties. copyResult takes that result and the inputs
 * from another instance of this command. A null section reads a whole scope, while a named section
 * narrows the read to that section. reset returns the inputs and the result to their initial
 * values so the object can be reused.
 */
package com.rsa.authmgr.admin.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GetAMSectionConfigurationCommand extends TargetableCommand
        implements Serializable {

    private static final long serialVersionUID = -3817621033541052957L;

    private String instanceScope = null;

    private String instanceSection = null;

    private boolean globalScope = true;

    private String globalSection = null;

    /** Resulting property name value pairs */
    private NameValuePair[] properties = null;

    /**
     * Constructs a <code>GetAMSectionConfigurationCommand</code> object.
     */
    public GetAMSectionConfigurationCommand() {
        super();
    }

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @see TargetableCommand#execute()
     */
    public void execute() throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException,
            CommandException, SystemException {
        super.execute();
    }

    /**
     * @see TargetableCommand#execute(CommandTarget)
     */
    public void execute(CommandTarget target) throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException,
            CommandException, SystemException {
        super.execute(target);
    }

    /**
     * @see TargetableCommand#performExecute()
     */
    protected void performExecute() throws DataNotFoundException,
            InsufficientPrivilegeException, UnexpectedDataStoreException {
        ConfigurationService configurationService = (ConfigurationService) ComponentUtils
                .getBean("ConfigurationService");


        String instanceScopeGuid = null;
        // A scope that parses as a GUID is passed on in GUID.toString form; any other string is
        // passed on unchanged, so scope names that are not GUIDs still work.
        try {
            GUID guid = GUID.parse(instanceScope);
            instanceScopeGuid = guid.toString();
        } catch (GUID.UnknownGUIDTypeException e) {
            // not a parsable GUID, so use the scope string as given
            instanceScopeGuid = instanceScope;
        }
        try {

            Map restrictedProperties = null;
            // With no instance section the whole instance scope is read; otherwise only the named
            // section is read.
            if (instanceSection == null) {
                restrictedProperties = configurationService
                        .getConfiguration(instanceScopeGuid);
            } else {
                restrictedProperties = configurationService.getConfiguration(
                        instanceScopeGuid, instanceSection);
            }

            Map globalProperties = null;
            // globalScope starts true, so deployment-wide properties are included unless a caller
            // turns them off.
            if (globalScope) {
                if (globalSection == null) {
                    // Find all properties in the deployment scope.
                    globalProperties = configurationService.getConfiguration(
                            IMSGUID.DEPLOYMENT_ID.toString());
                } else {
                    // Find properties in the given global section.
                    globalProperties = configurationService.getConfiguration(
                            IMSGUID.DEPLOYMENT_ID.toString(), globalSection);
                }
            }
            
            Map aggregateProperties = new HashMap();
            // A null map adds nothing; globalProperties is always null when globalScope is false.
            if (restrictedProperties != null) {
                aggregateProperties.putAll(restrictedProperties);
            }
            // Global properties are added after the instance ones, so on a duplicate key the
            // global value replaces the instance value. For example, instance {a=1, b=2} and
            // global {b=3} give {a=1, b=3}.
            if (globalProperties != null) {
                aggregateProperties.putAll(globalProperties);
            }

            properties = NameValuePair.fromMap(aggregateProperties);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // The common-package exceptions are rewrapped as the command-package types that
            // performExecute declares; no other exception is caught here.
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    }

    public String getInstanceScope() {
        return instanceScope;
    }

    public String getInstanceSection() {
        return instanceSection;
    }

    /**
     * Sets the restricted section.
     * 
     * @param sectionName
     *            a <code>String</code> denoting the name of the
     *            restricted section for which the property values must
     *            be obtained.
     */
    public void setInstanceSection(String sectionName) {
        this.instanceSection = sectionName;
    }

    /**
     * Sets the scope of the instance.
     * 
     * @param instanceScope
     *            the target scope for which the property values must be
     *            obtained
     */
    public void setInstanceScope(String instanceScope) {
        this.instanceScope = instanceScope;
    }

    public NameValuePair[] getProperties() {
        return properties;
    }

    /**
     * Restores each field to its declared initial value, which sets globalScope back to true.
     */
    public void reset() {
        instanceScope = null;
        instanceSection = null;
        properties = null;
        globalScope = true;
        globalSection = null;
    }

    /**
     * Copies the result and three of the inputs from the other command; globalSection is not
     * copied, so this instance keeps its own value.
     */
    protected void copyResult(TargetableCommand cmd) {
        GetAMSectionConfigurationCommand targetCmd = (GetAMSectionConfigurationCommand) cmd;
        instanceScope = targetCmd.getInstanceScope();
        properties = targetCmd.getProperties();
        instanceSection = targetCmd.getInstanceSection();
        globalScope = (targetCmd.globalScope);
    }

    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Sets the properties.
     * 
     * @param properties
     *            array of <code>NameValuePair</code> objects getting set
     */
    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    /**
     * Only a non-null instanceSection makes this true; the scope, the global settings and the
     * result are not checked.
     */
    protected boolean isReadyToCallExecute() {
        if (instanceSection != null) {
            return true;
        } else {
            return false;
        }
    }

    public String getGlobalSection() {
        return globalSection;
    }

    public boolean getGlobalScope() {
        return globalScope;
    }

    public void setGlobalSection(String globalSection) {
        this.globalSection = globalSection;
    }

    public void setGlobalScope(boolean globalScope) {
        this.globalScope = globalScope;
    }

}
