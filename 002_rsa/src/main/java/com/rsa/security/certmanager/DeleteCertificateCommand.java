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

/**
 * Deletes a certificate.
 *
 */
public class DeleteCertificateCommand extends TargetableCommand {

    private static final long serialVersionUID = -3578261748839849045L;




    /**
     * guid of the certificate to delete
     */
    private String guid;




    /**
     * Constructor. Creates a new instance.
     */
    public DeleteCertificateCommand() {}



    /**
     * Constructor. Creates a new instance.
     *
     * @param guid the certificate to delete
     */
    public DeleteCertificateCommand(String guid) {
        this.guid = guid;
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
     * Delete the specified certificate from the certificate store.
     *
     * @throws com.rsa.command.CommandException
     * @throws com.rsa.common.SystemException
     */
    protected void performExecute() throws CommandException, SystemException {
        CertificateManager mgr = (CertificateManager) ComponentUtils.getBean("CertManager");

        try {
            // A null or malformed guid fails in GUID.parse before the manager is called.
            mgr.delete(GUID.parse(guid));
        }
        catch (GUID.UnknownGUIDTypeException e) {
            // Maps a malformed GUID to an argument error with code INVALID_GUID.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        catch (DataNotFoundException e) {
            // Deleting a certificate that is not there is reported as an error, not ignored.
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }
    }




    /**
     * Resets this command back to a default initialized state.
     *
     */
    public void reset() {
        // After reset the guid is null, not empty, so running again without setting it fails
        // during parsing.
        guid = null;
    }




    /**
     * Controls whether this command is purely an RPC as opposed to a query. This
     * command is meant to act as a void function in an RPC world and so repeated
     * exec() after an unexpected failure, should not trigger any other side
     * effects except the re-creation of the return code.
     *
     * @return  false always
     */
    @Override
    protected boolean hasReturnResult() {
        // With no result to return, a repeated execution only rebuilds the return code.
        return false;
    }




    /**
     * Returns the guid of the certificate to delete.
     *
     * @return  the guid of the certificate to delete
     */
    public String getGuid() {
        return guid;
    }



    /**
     * Sets the guid of the certificate to delete.
     *
     * @param guid  set the guid of the certificate to delete
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }




} // class DeleteCertificateCommand
