/*
 * Asks the TrustAdministration bean to generate a certificate for a named realm from a root file
 * and alias; nothing is handed back to the caller. performExecute passes the command to the nested
 * Executive, which reads the three fields directly. The Executive rethrows the service-layer
 * privilege, argument and not-found exceptions as their command-layer counterparts. All three
 * fields must be non-null before the command is ready.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

public final class GenerateRealmCertificateCommand extends TargetableCommand {

    private static final long serialVersionUID = -6164094972334409492L;

    private static final class Executive {

        private static void performExecute(GenerateRealmCertificateCommand command) throws 
                InsufficientPrivilegeException, 
                DataNotFoundException, 
                InvalidArgumentException {

            try {

                final TrustAdministration trustAdministration = ComponentUtils
                        .getBean(TrustAdministration.class);

                // The service's work is done through this call alone; nothing it produces is
                // stored on the command.
                trustAdministration.generateRealmCertificate(
                        command.realmName,
                        command.rootFilename,
                        command.rootAlias);

            } catch (com.rsa.common.InsufficientPrivilegeException exception) {

                // The original exception becomes the cause of the command-layer one; the same
                // holds for the two handlers below.
                throw new InsufficientPrivilegeException(exception);

            } catch (com.rsa.common.InvalidArgumentException exception) {

                throw new InvalidArgumentException(exception);

            } catch (com.rsa.common.DataNotFoundException exception) {

                throw new DataNotFoundException(exception);
            }
        }
    }

    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, 
            CommandException, SystemException {
        super.execute();
    }


    @Override
    public void execute(final CommandTarget commandTarget) throws InsufficientPrivilegeException, 
            DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute(commandTarget);
    }


    @Override
    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // Delegates to the Executive, which needs only the three input fields.
        Executive.performExecute(this);
    }


    @Override
    protected void copyResult(TargetableCommand command) {
        // do nothing
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is rejected, so empty strings pass and reach the service.
        return
            realmName != null &&
            rootAlias != null &&
            rootFilename != null;
    }


    /**
     * Clears all three inputs so the command can be reused for another realm.
     */
    public void reset() {

        realmName = null;

        rootAlias = null;

        rootFilename = null;
    }


    public String getRealmName() {

        return realmName;
    }


    public void setRealmName(final String realmName) {

        this.realmName = realmName;
    }


    public String getRootAlias() {

        return rootAlias;
    }


    public void setRootAlias(final String rootAlias) {

        this.rootAlias = rootAlias;
    }


    public String getRootFilename() {

        return rootFilename;
    }


    public void setRootFilename(final String rootFilename) {

        this.rootFilename = rootFilename;
    }


    private String realmName;
    private String rootAlias;
    private String rootFilename;
}
