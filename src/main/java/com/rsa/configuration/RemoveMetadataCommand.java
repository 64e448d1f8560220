package com.rsa.configuration;

import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.Serializable;

/**
 * Command to remove metadata at a scope.
 */
public class RemoveMetadataCommand extends TargetableCommand implements Serializable {
    static final long serialVersionUID = -560840798579049965L;

    // Input
    private String instance = null;
    private String section  = null;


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
                                         com.rsa.common.UnexpectedDataStoreException {
        ConfigurationService config = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
        String instanceID = null;
        try {
        	// Parses a GUID into its canonical string; if parsing fails, the value is used as
        	// given, as a scope path.
        	instanceID = GUID.parse(instance).toString();
        } catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
        	// Assume the instance is a scope...
        	instanceID = instance;
        }
        try {
            // With a section, only that section is removed; with none, removeMetadata is called
            // with the scope alone.
            if (section != null) {
            	config.removeMetadata(instanceID, section);
            } else {
            	config.removeMetadata(instanceID);
            }
        } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            // Service exceptions are rewrapped as the matching command exceptions with the cause
            // kept; only the two types declared on execute are translated.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(ie);
        } catch (com.rsa.common.DataNotFoundException cnfe) {
            throw new com.rsa.command.exception.DataNotFoundException(cnfe);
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
     * The metadata section to be removed.
     *
     * @param section
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Clears both inputs so a reused command does not carry a section left over from an earlier
     * run.
     */
    public void reset() {
        instance = null;
        section  = null;
    }

    /**
     * There is nothing to copy back from a remote run.
     */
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
     * the scope path or instanceID to be removed.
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
}
