/*
 * Marks a named section at a scope as sensitive or not sensitive by calling setSensitivity on the
 * ConfigurationService bean. The scope, section and flag are filled by setters and cleared by
 * reset. The execute overloads pass through to the inherited versions, while performExecute
 * resolves the scope string and makes the call. It rewraps the service's privilege, not-found and
 * invalid-configuration exceptions as their command-layer types. Nothing is returned.
 */
package com.rsa.configuration;

import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;

/**
 * Command to set the sensitivity of a section at a scope.
 */
public class SetSensitivityCommand extends TargetableCommand implements Serializable {
    static final long serialVersionUID = -7019170921482103806L;

    // Input
    private String instance = null;
    /**
     * May stay null; performExecute passes it to the service without any check, unlike the remove
     * command, which branches on a null section.
     */
    private String section  = null;
    /**
     * Defaults to false, so a command executed without setSensitive marks the section not
     * sensitive.
     */
    private boolean sensitive = false;

    // Output
    // none

    public void execute() throws com.rsa.command.exception.DataNotFoundException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.common.UnexpectedDataStoreException,
                                 com.rsa.command.exception.InvalidConfigurationException,
                                 com.rsa.command.CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws com.rsa.command.exception.DataNotFoundException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.common.UnexpectedDataStoreException,
                                 com.rsa.command.exception.InvalidConfigurationException,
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
        	// A GUID string becomes the parsed GUID's toString form; on UnknownGUIDTypeException
        	// the raw string is kept as a scope path.
        	instanceID = GUID.parse(instance).toString();
        } catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
        	// Assume the instance is a scope...
        	instanceID = instance;
        }
        try {
            // The section and flag go through exactly as set. For example, a path scope kept as
            // is, section "db" and sensitive true give setSensitivity(path, "db", true).
            config.setSensitivity(instanceID, section, sensitive);
        	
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
        // Writes the same field as setInstance; whichever is called last is used.
        this.instance = scope;
    }

    /**
     * The section whose sensitivity is set.
     *
     * @param section
     */
    public void setSection(String section) {
        this.section = section;
    }

    public void setSensitive(boolean sensitive) {
        this.sensitive = sensitive;
    }

    public void reset() {
        instance  = null;
        section   = null;
        // Resetting the flag to false matters when the command object is reused: unless
        // setSensitive(true) is called again, the next run clears sensitivity.
        sensitive = false;
    }

    protected void copyResult(TargetableCommand tc) {
        // no result.
    }

    /**
     * There is no result, so this returns false and copyResult does nothing.
     */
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
     * the scope path or instanceID
     *
     * @return the scope
     */
    public String getScope() {
        return this.instance;
    }

    /**
     * @return the section
     */
    public String getSection() {
        return section;
    }

    /**
     * @return the sensitive/not-sensitive
     */
    public boolean isSensitive() {
        return sensitive;
    }
}
