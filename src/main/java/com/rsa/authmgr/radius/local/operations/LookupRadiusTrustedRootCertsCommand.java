/*
 * Fetches one trusted root certificate of a RADIUS server through RadiusTrustedCertAdministration.
 * The caller sets the certificate id on this command and relies on the server id from
 * RemoteRadiusCommandBase. Executive parses the server id with CmdValidatorUtil.guidParse, passes
 * both values to lookup and stores the answer in rootCertificate. copyResult moves that DTO across
 * from another instance, reset clears it after the base reset, and admin-layer failures come back
 * as command-package exceptions.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.authmgr.internal.radius.local.operations.RadiusTrustedCertAdministration;
import com.rsa.authmgr.radius.local.operations.common.RemoteRadiusCommandBase;
import com.rsa.authmgr.radius.local.operations.dto.TrustedRootCertDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command for looking up particular trusted certificate of the RADIUS server.
 *
 */
public class LookupRadiusTrustedRootCertsCommand extends RemoteRadiusCommandBase {

    private static final long serialVersionUID = -3254088444208328068L;

    // parameters
    private TrustedRootCertDTO rootCertificate;
    /**
     * Passed unchanged as the second argument of admin.lookup; no parsing or check is made on it
     * here.
     */
    private String certificateId;

    /**
     * @return the certificateId
     */
    public String getCertificateId() {
        return certificateId;
    }

    /**
     * @param certificateId the certificateId to set
     */
    public void setCertificateId(String certificateId) {
        this.certificateId = certificateId;
    }

    @Override
    public void reset() {
        // Base state is reset before the result field is nulled.
        super.reset();
        this.rootCertificate = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // The base check decides readiness; this class adds no condition of its own.
        if (!super.isReadyToCallExecute()) {
            return false;
        }

        return true;
    }

    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget ct) throws CommandException, SystemException {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException {
        Executive.performExecute(this);
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        LookupRadiusTrustedRootCertsCommand cmd = (LookupRadiusTrustedRootCertsCommand) tc;
        // The DTO reference is shared with the other instance, not duplicated.
        this.rootCertificate = cmd.getRootCertificate();
    }

    /**
     * return null if the command is not successful
     *
     * @return the rootCertificate
     */
    public TrustedRootCertDTO getRootCertificate() {
        return rootCertificate;
    }

    /**
     * @param rootCertificate the rootCertificate to set
     */
    public void setRootCertificate(TrustedRootCertDTO rootCertificate) {
        this.rootCertificate = rootCertificate;
    }

    /**
     * Inner class to carry the real work of the execute() method.
     *
     */
    private static final class Executive {
        /**
         * Perform the lookup operation.
         *
         * @param cmd
         * @throws InvalidArgumentException
         * @throws DataNotFoundException
         */
        public static void performExecute(LookupRadiusTrustedRootCertsCommand cmd) throws InvalidArgumentException,
                DataNotFoundException {
            // The bean is found by name and cast each time the command runs.
            RadiusTrustedCertAdministration admin =
                (RadiusTrustedCertAdministration) ComponentUtils.getBean("RadiusTrustedCertAdministration");

            try {
                // The server id string goes through guidParse with the label "RADIUS Server",
                // while the certificate id is handed over as the raw string.
                cmd.rootCertificate =
                        admin.lookup(CmdValidatorUtil.guidParse(cmd.getServerId(), "RADIUS Server"), cmd
                                .getCertificateId());
            } catch (com.rsa.common.DataNotFoundException e) {
                // The common-package exceptions are rethrown as the command-package types of the
                // same simple name, keeping the original as cause.
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
        }
    }

}
