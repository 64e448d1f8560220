/*
 * Pushes an authentication configuration to the configuration helper bean. The DTO comes from the
 * one-argument constructor or the setter; at execute time performExecute converts it to the
 * helper's form and passes it to updateConfigData. isReadyToCallExecute reports ready only when a
 * DTO is set, and hasReturnResult returns false because performExecute writes nothing back into
 * the command. Helper failures are rewrapped: a privilege failure becomes the command-package
 * InsufficientPrivilegeException and an InvalidArgumentException becomes
 * InvalidConfigurationException.
 */
package com.rsa.authn.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class use for updating Config Definition from authentication component.
 * 
 */

public class UpdateAuthenticationConfigCommand extends TargetableCommand {

    private static final long serialVersionUID = 1192964529760493683L;

    /**
     * Authentication configuration DTO.
     */
    private AuthenticationConfigDTO authenticationConfig = null;

    /**
     * Constructor.
     */
    public UpdateAuthenticationConfigCommand() {
    }

    /**
     * Overload constructor.
     */
    public UpdateAuthenticationConfigCommand(
            AuthenticationConfigDTO authenticationConfig) {

        // Only the reference is kept, so changes the caller makes to this DTO before execution are
        // what gets converted and sent.
        this.authenticationConfig = authenticationConfig;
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
        this.authenticationConfig = null;
    }

    /**
     * Override interface.
     */
    @Override
    public void execute() throws InsufficientPrivilegeException,
            InvalidConfigurationException, CommandException, SystemException {
        super.execute();
    }

    /**
     * Override interface.
     */
    @Override
    public void execute(CommandTarget commandTarget)
            throws InsufficientPrivilegeException,
            InvalidConfigurationException, CommandException, SystemException {
        super.execute(commandTarget);
    }

    /**
     * Override parent interface.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is rejected; a DTO whose flags are all false and whose file name is null still
        // counts as ready.
        return (this.authenticationConfig != null);
    }

    /**
     * Override parent interface.
     */
    @Override
    protected boolean hasReturnResult() {
        // No result comes back from an update, which is why this returns false.
        return false;
    }

    /**
     * Override parent interface.
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            InvalidConfigurationException {

        final AuthenticationConfigHelper helper = (AuthenticationConfigHelper) ComponentUtils
                .getBean("AuthenticationConfigHelper");

        try {
            // Conversion happens here, inside the try, so an InvalidArgumentException thrown by
            // either the conversion or the update is caught below.
            helper.updateConfigData(ConfigConverter
                    .convertToBizDTO(this.authenticationConfig));
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (InvalidArgumentException e) {
            // Invalid arguments are reported to the caller as a configuration error rather than as
            // a general argument failure.
            throw new InvalidConfigurationException(e);
        }
    }
}
