/*
 * Replaces the server certificate of one embedded RADIUS server with the CertFileDTO set on this
 * command, through RadiusServerCertAdministration. Executive parses the inherited server id with
 * CmdValidatorUtil.guidParse, calls replaceRADIUSServerCertificate and records its boolean answer
 * in status. copyResult brings back only status from another instance, because the certificate is
 * an input. Four admin-layer failures are mapped to command-package exceptions, and reset clears
 * both the certificate and status after the base reset.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.authmgr.internal.radius.local.operations.RadiusServerCertAdministration;
import com.rsa.authmgr.radius.local.operations.common.RemoteRadiusCommandBase;
import com.rsa.authmgr.radius.local.operations.dto.CertFileDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidCertificateException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Calls AM API to replace the server certificate of the embedded RADIUS server.
 *
 */
public class ReplaceRADIUSServerCertificateCommand extends RemoteRadiusCommandBase {
    private static final long serialVersionUID = -7286746684336399160L;

    // parameters
    private boolean status;
    /**
     * The certificate file to install; it must be non-null for the readiness check to pass.
     */
    private CertFileDTO radiusServerCert;

    /**
     * This is the method to execute locally.
     */
    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget ct) throws CommandException, SystemException {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        ReplaceRADIUSServerCertificateCommand result = (ReplaceRADIUSServerCertificateCommand) tc;
        // The certificate field is not touched here, since it is an input rather than a result.
        this.status = result.getStatus();
    }

    @Override
    protected boolean isReadyToCallExecute() {
        super.isReadyToCallExecute();
        // Without a certificate file, the command reports itself not ready.
        if (radiusServerCert == null) {
            return false;
        }

        return true;
    }

    /**
     *
     * @return true
     */
    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        radiusServerCert = null;
        this.status = false;
    }

    /**
     * @return the radiusServerCert
     */
    public CertFileDTO getRadiusServerCert() {
        return radiusServerCert;
    }

    /**
     * @param radiusServerCert the radiusServerCert to set
     */
    public void setRadiusServerCert(CertFileDTO radiusServerCert) {
        this.radiusServerCert = radiusServerCert;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    private static final class Executive {
        /**
         *
         * @param cmd
         * @throws CommandException
         * @throws SystemException
         */
        public static void performExecute(ReplaceRADIUSServerCertificateCommand cmd) throws CommandException,
                SystemException {
            // The admin bean is fetched by name and cast on each run.
            RadiusServerCertAdministration admin =
                (RadiusServerCertAdministration) ComponentUtils.getBean("RadiusServerCertAdministration");

            try {
                // status takes the admin call's return value as is; on any caught exception it
                // keeps its previous value.
                cmd.status =
                        admin.replaceRADIUSServerCertificate(CmdValidatorUtil.guidParse(cmd.getServerId(),
                                "RADIUS Server"), cmd.radiusServerCert);
            } catch (InsufficientPrivilegeException e) {
                // Each common-package exception is rethrown with the original kept as its cause.
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (InvalidCertificateException e) {
                // An InvalidCertificateException reaches callers as a command-package
                // InvalidArgumentException, the same type used for bad arguments.
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }

        }
    }

}
