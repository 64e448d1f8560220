/*
 * Reads the trusted root certificates that RadiusTrustedCertAdministration holds for one RADIUS
 * server and keeps them as a collection of TrustedRootCertDTO. The server is chosen by the server
 * id inherited from RemoteRadiusCommandBase. Executive turns that id into an identifier with
 * CmdValidatorUtil.guidParse before calling list. Admin-layer failures are caught in their
 * common-package form and rethrown as the command-package types that performExecute declares.
 * copyResult moves the collection across from another instance, and reset clears it after the base
 * class resets.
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

import java.util.Collection;

/**
 * Command for listing all the trusted root certificate of the radius server.
 *
 */
public class ListRadiusTrustedRootCertsCommand extends RemoteRadiusCommandBase {

    private static final long serialVersionUID = -3254088444208328068L;

    private Collection<TrustedRootCertDTO> rootCertificates;

    @Override
    public void reset() {
        // The base reset runs first, so inherited state is cleared along with the result.
        super.reset();
        rootCertificates = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // No extra precondition is added here; readiness is whatever the base class reports.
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
        ListRadiusTrustedRootCertsCommand cmd = (ListRadiusTrustedRootCertsCommand) tc;
        // The collection reference is shared between both instances.
        rootCertificates = cmd.getRootCertificates();
    }

    /**
     * Returns nulls if the list command is not called successfully.
     *
     * @return the rootCertificates
     */
    public Collection<TrustedRootCertDTO> getRootCertificates() {
        return rootCertificates;
    }

    /**
     * @param rootCertificates the rootCertificates to set
     */
    public void setRootCertificates(Collection<TrustedRootCertDTO> rootCertificates) {
        this.rootCertificates = rootCertificates;
    }

    /**
     * Inner class to carry the real work of the execute() method.
     *
     */
    private static final class Executive {
        public static void performExecute(ListRadiusTrustedRootCertsCommand cmd) throws InvalidArgumentException,
                DataNotFoundException {
            RadiusTrustedCertAdministration admin =
                (RadiusTrustedCertAdministration) ComponentUtils.getBean("RadiusTrustedCertAdministration");
            try {
                // The result of admin.list is stored as returned, so the getter hands back that
                // same collection.
                cmd.rootCertificates =
                        admin.list(CmdValidatorUtil.guidParse(cmd.getServerId(),
                                "RADIUS Server"));

            } catch (com.rsa.common.DataNotFoundException e) {
                // Both catch blocks keep the original exception as the cause of the
                // command-package type.
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
        }
    }

}
