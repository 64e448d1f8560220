/*
 * Looks up the server certificate of one embedded RADIUS server through
 * RadiusServerCertAdministration and keeps it as a RadiusServerCertificateDTO. The server id
 * inherited from RemoteRadiusCommandBase is parsed by CmdValidatorUtil.guidParse before the
 * lookup. The nested Executive stores the answer through the public setter. copyResult carries
 * that certificate over from another instance of this command, while readiness and reset are left
 * to the base class.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.authmgr.internal.radius.local.operations.RadiusServerCertAdministration;
import com.rsa.authmgr.radius.local.operations.common.RemoteRadiusCommandBase;
import com.rsa.authmgr.radius.local.operations.dto.RadiusServerCertificateDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Calls AM API to perform lookup certificate operation on embedded RADIUS server
 *
 */
public class LookupRadiusServerCertificateCommand extends RemoteRadiusCommandBase {

    private static final long serialVersionUID = -3254088444208328068L;

    private RadiusServerCertificateDTO radiusServerCert;

    @Override
    public void reset() {
        super.reset();

    }

    @Override
    protected boolean isReadyToCallExecute() {
        return super.isReadyToCallExecute();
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
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        LookupRadiusServerCertificateCommand result = (LookupRadiusServerCertificateCommand) tc;
        // Only the reference is copied, so both commands point at one DTO.
        this.radiusServerCert = result.getRadiusServerCert();
    }

    public RadiusServerCertificateDTO getRadiusServerCert() {
        return radiusServerCert;
    }

    public void setRadiusServerCert(RadiusServerCertificateDTO radiusServerCert) {
        this.radiusServerCert = radiusServerCert;
    }

    /**
     * Inner class to carry the real work of the execute() method.
     *
     */
    private static final class Executive {

        /**
         *
         * @param cmd
         * @throws CommandException
         * @throws SystemException
         */
        public static void performExecute(LookupRadiusServerCertificateCommand cmd) throws CommandException,
                SystemException {
            // The admin component is fetched by bean name and cast on each execution.
            RadiusServerCertAdministration admin =
                    (RadiusServerCertAdministration) ComponentUtils.getBean("RadiusServerCertAdministration");

            try {
                // guidParse gets the label "RADIUS Server" alongside the string id, and its result
                // is the identifier the lookup takes.
                cmd.setRadiusServerCert(admin.lookupRADIUSServerCertificate(CmdValidatorUtil.guidParse(cmd
                        .getServerId(), "RADIUS Server")));
            } catch (InvalidArgumentException e) {
                // Fully qualified names are needed because the simple names
                // InvalidArgumentException and DataNotFoundException are imported from
                // com.rsa.common. Each caught exception becomes the cause of its command-package
                // counterpart.
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
        }
    }

}
