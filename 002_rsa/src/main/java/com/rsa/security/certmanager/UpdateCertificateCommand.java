package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;

/**
 * Updates an existing certificate and its metadata in the certificate store.
 *
 */
public class UpdateCertificateCommand extends TargetableCommand {

    private static final long serialVersionUID = -4586571915597109726L;




    /**
     * There is no constructor argument, so the certificate must be set through the setter before
     * execution.
     */
    private CertificateDTO certificate;




    /**
     * Constructor. Creates a new instance.
     */
    public UpdateCertificateCommand() {}




    /**
     * Calls super's execute.
     */
    @Override
    public void execute()
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException,
            SystemException {
        super.execute();
    }



    /**
     * Calls super's execute.
     */
    public void execute(CommandTarget t)
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException,
            SystemException {
        super.execute(t);
    }



    /**
     * Update the specified certificate in the certificate store.
     *
     * @throws com.rsa.command.CommandException
     * @throws com.rsa.common.SystemException
     */
    protected void performExecute() throws CommandException, SystemException {
        CertificateManager mgr = (CertificateManager) ComponentUtils.getBean("CertManager");

        try {
            // The DTO's GUID picks the record to replace; an unknown GUID type is rejected before
            // the store is touched.
            mgr.update(Converter.convert(certificate));
        }
        catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        catch (DataNotFoundException e) {
            // A missing target is reported as DataNotFound, and a clash with another certificate
            // as DuplicateData.
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }
        catch (DuplicateDataException e) {
            throw new com.rsa.command.exception.DuplicateDataException(e);
        }
    }




    /**
     * Resets this command back to a default initialized state.
     */
    public void reset() {}




    /**
     * Controls whether this command is purely an RPC as opposed to a query. This
     * command is meant to act as a void function in an RPC world and so repeated
     * exec() after an unexpected failure, should not trigger any other side
     * effects except the re-creation of the return code.
     *
     * @return false always
     */
    @Override
    protected boolean hasReturnResult() {
        // With no result to return, a repeated execution only rebuilds the return code.
        return false;
    }




    /**
     * The certificate to perform the update on.
     *
     * @return  The certificate to perform the update on.
     */
    public CertificateDTO getCertificate() {
        return certificate;
    }



    /**
     * Sets the certificate.
     *
     * @param certificate  The certificate to perform the update on.
     */
    public void setCertificate(CertificateDTO certificate) {
        this.certificate = certificate;
    }




} // class UpdateCertificateCommand
