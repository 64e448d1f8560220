/*
 * Installs a map of metadata at a scope, named either by a GUID string or by a path, through the
 * ConfigurationService bean. Callers fill the scope and the metadata through setters, then call
 * one of the execute overloads, which only pass through to the inherited TargetableCommand
 * versions. The work itself sits in performExecute. Failures from the service come back wrapped in
 * the command-layer exception types, and the command produces no result.
 */
package com.rsa.configuration;

import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Command to install metadata at a scope.
 */
public class InstallMetadataCommand extends TargetableCommand implements Serializable {
    /**
     * Fixed serialization version; changing it makes previously serialized instances of this
     * command fail to deserialize.
     */
    static final long serialVersionUID = -8147702279296607037L;

    // Input
    private String instance  = null;
    /**
     * Starts as an empty map, so a fresh command carries no entries rather than null. reset sets
     * it to null, though, so after reset it stays null until setMetadata is called again.
     */
    private Map<String, Object> metadata = new HashMap<String, Object>();

    // Output
    // none

    public void execute() throws com.rsa.command.exception.DuplicateDataException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.common.UnexpectedDataStoreException,
                                 com.rsa.command.exception.InvalidConfigurationException,
                                 com.rsa.command.CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws com.rsa.command.exception.DuplicateDataException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.common.UnexpectedDataStoreException,
                                 com.rsa.command.exception.InvalidConfigurationException,
                                 com.rsa.command.CommandException, SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws com.rsa.command.exception.DuplicateDataException,
                                         com.rsa.command.exception.InsufficientPrivilegeException,
                                         com.rsa.common.UnexpectedDataStoreException,
                                         com.rsa.command.exception.InvalidConfigurationException {
        // The service is looked up by bean name on each execution and kept only in a local
        // variable, so it is never part of the serialized command.
        ConfigurationService config = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
        String instanceID;
        try {
        	// A GUID string is replaced by the toString form of the parsed GUID. Any string that
        	// GUID.parse rejects with UnknownGUIDTypeException, such as a path, is passed through
        	// unchanged.
        	instanceID = GUID.parse(instance).toString();
        } catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
        	// Assume the instance is a scope...
        	instanceID = instance;
        }
        try {
            config.installMetadata(instanceID, metadata);
        } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            // Each service-level exception is rewrapped as its command-layer counterpart with the
            // original as cause, matching the types that execute declares.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(ie);
        } catch (com.rsa.common.DuplicateDataException dne) {
            throw new com.rsa.command.exception.DuplicateDataException(dne);
        } catch (com.rsa.common.InvalidConfigurationException ice) {
            throw new com.rsa.command.exception.InvalidConfigurationException(ice);
        }
    }

    /**
     * The metadata to install at the scope.
     *
     * @param metadata
     */
    public void setMetadata(Map<String, Object> metadata) {
        // Stores the caller's map reference as is, so any changes the caller makes to that map
        // before execution are seen by performExecute.
        this.metadata = metadata;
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
        // Shares the instance field with setInstance; whichever of the two is called last wins.
        this.instance = scope;
    }

    public void reset() {
        instance = null;
        metadata = null;
    }

    protected void copyResult(TargetableCommand tc) {
        // no result.
    }

    protected boolean hasReturnResult() {
        // no result.
        return false;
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
     * the scope instanceID or path
     *
     * @return the scope
     */
    public String getScope() {
        return this.instance;
    }

    /**
     * @return the metadata
     */
    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
