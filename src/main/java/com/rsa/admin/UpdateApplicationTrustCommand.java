/*
 * Updates an application trust through the TrustAdministration component and leaves the updated
 * trust in the command. Callers fill trustDTO, and optionally a certificate signing request, then
 * call execute. Execute defers to the inherited TargetableCommand logic, and the work itself sits
 * in performExecute, which hands the command to the nested Executive. Executive converts the DTO
 * to a business Trust, makes the update and writes the converted returned Trust back into
 * trustDTO, so the same field carries the input before the call and the output after it.
 * Business-layer exceptions are rethrown as their command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateApplicationTrustCommand extends TargetableCommand
{
	private static final long serialVersionUID = 8395828247094560512L;
	/**
	 * Holds the trust to update on input and is replaced by the updated trust once the update
	 * returns normally.
	 */
	private TrustDTO trustDTO;
    /**
     * Raw certificate signing request bytes, passed unchanged to updateApplicationTrust; it may
     * stay null because the readiness check does not look at it.
     */
    private byte[] certSignRequest;

    /**
     * construct an empty object.
     */
    public UpdateApplicationTrustCommand()
    {
        this.reset();
    }

    /**
     * construct an object with an <code>TrustDTO</code>.
     */
    public UpdateApplicationTrustCommand(TrustDTO pTrustDTO, byte[] pCertSignRequest)
    {
        this.trustDTO = pTrustDTO;
        this.certSignRequest = pCertSignRequest;
    }

    /**
     * Delegates to the inherited execute; the override lists the command-layer exceptions this
     * command can raise.
     */
    public void execute () throws InsufficientPrivilegeException, DuplicateDataException,
            InvalidArgumentException, DataNotFoundException, ObjectInUseException, CommandException, SystemException
    {
        super.execute();
    }

    public void execute (CommandTarget pCmdTarget) throws InsufficientPrivilegeException, DuplicateDataException,
            DataNotFoundException, InvalidArgumentException,
            ObjectInUseException, CommandException, SystemException
    {
        super.execute( pCmdTarget );
    }

    protected void performExecute() throws CommandException, SystemException
    {
    	Executive.performExecute(this);
    }

    protected boolean hasReturnResult()
    {
        return true;
    }

    protected void copyResult(TargetableCommand source)
    {
        // Only trustDTO is taken from the source command; certSignRequest keeps this instance's
        // value.
        this.trustDTO = ((UpdateApplicationTrustCommand)source).trustDTO;
    }

    protected boolean isReadyToCallExecute()
    {
        // Ready only when the trust, its GUID and its external realm admin user ID are all set;
        // for example a DTO with a GUID but no admin user ID gives false.
        if (trustDTO != null &&
                trustDTO.getGuid() != null
                && trustDTO.getExternalRealmAdminUserID() != null)
        {
            return true;
        }
        return false;
    }

    public void reset()
    {
        trustDTO = null;
        certSignRequest = null;
    }

    public byte[] getCertSignRequest()
    {
        return certSignRequest;
    }

    /**
     * Certificate signing request.
     */
    public void setCertSignRequest(byte[] pCertSignRequest)
    {
        this.certSignRequest = pCertSignRequest;
    }

    @CompositeValidator( excludeFields= "" )
    @NullValidator
    public TrustDTO getTrustDTO()
    {
        return trustDTO;
    }

    public void setTrustDTO(TrustDTO ti)
    {
        this.trustDTO = ti;
    }

    private static final class Executive
    {
        static void performExecute(UpdateApplicationTrustCommand cmd) throws CommandException, SystemException
        {
            // The administration component is looked up by bean name on each run rather than held
            // in a field.
            TrustAdministration trustAdmin = (TrustAdministration)ComponentUtils.getBean(
                    "TrustAdministration");
            try
            {
                // Converts to the business form, updates, then converts the returned Trust back,
                // so after the call the caller sees the trust as returned by the update rather
                // than what it sent.
                Trust result = trustAdmin.updateApplicationTrust( Converter.convert(cmd.trustDTO), cmd.certSignRequest );
                cmd.trustDTO = Converter.convert(result );
                return;
            }
            catch (SystemException se)
            {
            	// SystemException is rethrown unchanged and is handled ahead of the wrapping
            	// handlers below.
            	throw se;
            }
            catch (ConcurrentUpdateException cue)
            {
                throw new com.rsa.command.exception.ConcurrentUpdateException(cue);
            }
            catch (com.rsa.common.DataNotFoundException dnfe)
            {
                throw new DataNotFoundException(dnfe);
            }
            catch (GUID.UnknownGUIDTypeException ugte)
            {
                // An unrecognised GUID type becomes an invalid-argument error with the code
                // INVALID_GUID, keeping only the message of the original exception.
                throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe)
            {
                throw new InsufficientPrivilegeException(ipe);
            }
            catch (com.rsa.common.DuplicateDataException doe)
            {
                throw new DuplicateDataException(doe);
            }
            catch (com.rsa.common.InvalidArgumentException iae)
            {
                throw new InvalidArgumentException(iae);
            }
            catch (com.rsa.common.ObjectInUseException e)
            {
                throw new ObjectInUseException(e);
            }
        }
    }
}
