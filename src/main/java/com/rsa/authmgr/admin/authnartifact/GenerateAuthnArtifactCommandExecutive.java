/*
 * Runs GenerateAuthnArtifactCommand: it passes the command's session ID to an injected
 * AuthnArtifactAdministration and writes the returned artifact back onto the command.
 * setAuthnArtifactAdmin must be called before performExecute, because the field has no default and
 * stays null until then.
 */
package com.rsa.authmgr.admin.authnartifact;

import com.rsa.authmgr.internal.admin.authnartifact.AuthnArtifactAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommandExecutive;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;

public class GenerateAuthnArtifactCommandExecutive
        implements
            TargetableCommandExecutive<GenerateAuthnArtifactCommand> {
    private AuthnArtifactAdministration authnArtifactAdministration;

    @Override
    public void performExecute(GenerateAuthnArtifactCommand cmd)
            throws CommandException, SystemException {
        try {
            String authnArtifact = this.authnArtifactAdministration
                    .generateArtifactForSession(cmd.getSessionId());
            // The result is set on the same command object that was passed in, where
            // getAuthnArtifact reads it.
            cmd.setAuthnArtifact(authnArtifact);
        } catch (DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }
    }

    /**
     * Setter method for AuthnArtifactAdministration attribute.
     * 
     * @param authnArtifactAdministration
     *            the authnArtifactAdministration to set
     */
    public void setAuthnArtifactAdmin(AuthnArtifactAdministration authnArtifactAdministration) {
        this.authnArtifactAdministration = authnArtifactAdministration;
    }
}
