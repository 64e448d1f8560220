package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;

import java.security.cert.CertificateException;

/**
 * Retrieves a certificate from the certificate store.
 *
 */
public class LookupCertificateCommand extends TargetableCommand {

    private static final long serialVersionUID = 5200119582123611667L;




    /**
     * guid of the certificate to retrieve
     */
    private String guid = "";

    /**
     * The certificate pulled from IMS.
     */
    private CertificateSearchResultDTO certificate;




    /**
     * Constructor. Creates a new instance.
     */
    public LookupCertificateCommand() {}



    /**
     * Constructor. Creates a new instance.
     *
     * @param guid the certificate to retrieve
     */
    public LookupCertificateCommand(String guid) {
        this.guid = guid;
    }



    /**
     * Calls super's execute.
     */
    @Override
    public void execute()
            throws InsufficientPrivilegeException,
            InvalidArgumentException,
            InvalidCertificateException,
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
            InvalidCertificateException,
            CommandException,
            SystemException {
        super.execute(t);
    }



    /**
     * Retrieve the specified certificate from the certificate store.
     *
     */
    protected void performExecute() throws CommandException, SystemException {
        CertificateManager mgr = (CertificateManager) ComponentUtils.getBean("CertManager");

        try {
            // Parse, fetch and convert run as one step, so the certificate field is left unchanged
            // when any of them throws.
            certificate = Converter.convert(mgr.lookupAndReturnMetadata(GUID.parse(guid)));
        }
        catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        catch (DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }
        catch (CertificateException e) {
            // A certificate the store cannot encode is reported as CERT_ENCODING_FAILURE with no
            // message parameters.
            throw new InvalidCertificateException(
                    e.getMessage(),
                    "CERT_ENCODING_FAILURE",
                    new Object[0]);
        }
    }




    /**
     * Resets this command back to a default initialized state.
     *
     */
    public void reset() {
        certificate = null;
        guid = null;
    }




    /**
     * Returns the command category.
     */
    @Override
    protected byte getCmdCategory() {
        // Same category value as the search command.
        return 66;
    }




    /**
     * The certificate pulled from IMS.
     *
     * @return  The certificate pulled from IMS.
     */
    public CertificateSearchResultDTO getCertificate() {
        return certificate;
    }



    /**
     * Sets the certificate from IMS.
     *
     * @param certificate  Certificate from IMS.
     */
    public void setCertificate(CertificateSearchResultDTO certificate) {
        this.certificate = certificate;
    }



    /**
     * the GUID of the certificate to retrieve.
     *
     * @return  the GUID of the certificate to retrieve
     */
    public String getGuid() {
        return guid;
    }



    /**
     * Sets the GUID of the certificate to retrieve.
     *
     * @param guid  the GUID of the certificate to retrieve
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }


} // class LookupCertificateCommand
