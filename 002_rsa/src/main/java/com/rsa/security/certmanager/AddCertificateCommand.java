package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;

/**
 * Stores certificate and associated metadata in the certificate store.
 *
 */
public class AddCertificateCommand extends TargetableCommand {

    private static final long serialVersionUID = 6799299922725340715L;




    private CertificateDTO certificate;
    /**
     * Stays empty until a successful add and is reset to empty by reset.
     */
    private String guid = "";




    /**
     * Constructor. Creates a new instance.
     */
    public AddCertificateCommand() {}



    /**
     * Constructor. Creates a new instance.
     *
     * @param certificate the certificate to add
     */
    public AddCertificateCommand(CertificateDTO certificate) {
        this.certificate = certificate;
    }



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
     * Add a certificate
     *
     * @throws com.rsa.command.CommandException
     * @throws com.rsa.common.SystemException
     */
    protected void performExecute() throws CommandException, SystemException {
        // The manager is looked up on every execution, not cached in the command.
        CertificateManager mgr = (CertificateManager) ComponentUtils.getBean("CertManager");

        try {
            // Stores the typed string form of the stored certificate's GUID so the client can read
            // it back after execution.
            guid = mgr.add(Converter.convert(certificate)).getTypedGuid();
        }
        catch (GUID.UnknownGUIDTypeException e) {
            // A malformed GUID in the request becomes an argument error with code INVALID_GUID.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each core exception is rewrapped in the matching command exception type so it can
            // reach the caller.
            throw new InsufficientPrivilegeException(e);
        }
        catch (DuplicateDataException e) {
            throw new com.rsa.command.exception.DuplicateDataException(e);
        }
    }




    /**
     * Resets this command back to a default initialized state.
     *
     */
    public void reset() {
        certificate = null;
        guid = "";
    }




    /**
     * Returns the certificate.
     *
     * @return  the certificate
     */
    public CertificateDTO getCertificate() {
        return certificate;
    }



    /**
     * Sets the certificate.
     *
     * @param certificate  the certificate
     */
    public void setCertificate(CertificateDTO certificate) {
        this.certificate = certificate;
    }



    /**
     * Returns the GUID of the newly added certificate.
     *
     * @return  the GUID of the certificate
     */
    public String getGuid() {
        return guid;
    }



    /**
     * Sets the guid
     *
     * @param guid  the new guid
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }




} // class AddCertificateCommand
