/*
 * Fetches the current authentication configuration for a caller. performExecute looks up the
 * configuration helper bean by name, asks it for the stored config data, and converts the result
 * into the AuthenticationConfigDTO held in this command's single field. copyResult copies that
 * field from another instance of this class, and reset returns it to null. The two execute
 * overrides only delegate to the superclass, widening their throws clauses to declare the
 * command-level InsufficientPrivilegeException.
 */
package com.rsa.authn.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class use for looking up Config Definition from authentication
 * component.
 * 
 */

public class LookupAuthenticationConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = 547679979241566230L;

    /**
     * Authentication configuration DTO.
     */
    private AuthenticationConfigDTO authenticationConfig = null;

    /**
     * Implements parent abstract methods.
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Set Configuration data.
     */
    public void setAuthenticationConfig(
            AuthenticationConfigDTO authenticationConfig) {
        this.authenticationConfig = authenticationConfig;
    }

    /**
     * Get Configuration data.
     * 
     * @return return authenticationConfig
     */
    public AuthenticationConfigDTO getAuthenticationConfig() {
        return this.authenticationConfig;
    }

    /**
     * Clears the configuration data.
     */
    public void reset() {
        // After reset, getAuthenticationConfig returns null until a later lookup fills the field
        // again.
        this.authenticationConfig = null;
    }

    /**
     * Override interface.
     */
    @Override
    public void execute() throws InsufficientPrivilegeException,
            CommandException, SystemException {
        super.execute();
    }

    /**
     * Override interface.
     */
    @Override
    public void execute(CommandTarget commandTarget)
            throws InsufficientPrivilegeException, CommandException,
            SystemException {
        super.execute(commandTarget);
    }

    /**
     * Implements parent interface.
     */
    @Override
    protected void copyResult(TargetableCommand command) {

        // The cast throws ClassCastException if a command of another class is passed in.
        final LookupAuthenticationConfigCommand cmd = (LookupAuthenticationConfigCommand) command;
        // Only the reference is assigned, so both commands point at the same DTO object.
        this.authenticationConfig = cmd.authenticationConfig;
    }

    /**
     * Implements parent interface.
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException {

        final AuthenticationConfigHelper helper = (AuthenticationConfigHelper) ComponentUtils
                .getBean("AuthenticationConfigHelper");

        try {
            // The field is replaced only if both the lookup and the conversion return normally; on
            // an exception it keeps its previous value.
            this.authenticationConfig = ConfigConverter
                    .convertToCmdDTO(helper.lookupConfigData());
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            // Rewraps the common-package exception of the same simple name as the command-package
            // type that the execute methods declare.
            throw new InsufficientPrivilegeException(ipe);
        }
    }
}
