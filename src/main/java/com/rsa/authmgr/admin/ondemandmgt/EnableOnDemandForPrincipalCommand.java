/*
 * Wraps a request to turn on on-demand authentication for a principal, with the activation details
 * carried in one OnDemandAuthenticatorDTO. isReadyToCallExecute requires both the DTO and the
 * destination info for its chosen delivery method. performExecute then passes to Executive, which
 * converts the DTO into an SMSAuthenticator, calls enableSMS with the DTO's PIN type and PIN, and
 * rewraps each checked library exception in the matching command exception.
 */
package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.OnDemandAuthenticatorDTO;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to enable on-demand authentication for a principal.
 */
public class EnableOnDemandForPrincipalCommand extends TargetableCommand {

    // --------------------------------------------------

    private static final long     serialVersionUID = -4851562381514661587L;

    /**
     * DTO stores activation information for on-demand authentication
     */
    private OnDemandAuthenticatorDTO onDemandAuthenticatorDTO;

    // --------------------------------------------------

    /**
     * Default constructor.
     */
    public EnableOnDemandForPrincipalCommand() {
        super();

    }

    /**
     * Constructor.
     * 
     * @param enableOnDemandAuthenticatorDTO
     *            the information of the OnDemand Authenticator.
     */
    public EnableOnDemandForPrincipalCommand(OnDemandAuthenticatorDTO enableOnDemandAuthenticatorDTO) {
        super();

        // The DTO is stored by reference, so any changes the caller makes to it before execution
        // are seen by the command.
        this.onDemandAuthenticatorDTO = enableOnDemandAuthenticatorDTO;

    }

    // --------------------------------------------------

    @Override
    protected void performExecute() throws CommandException, SystemException {

        Executive.execute(this);

    }

    @Override
    public void reset() {
        // Clearing the DTO leaves the command not ready until a new DTO is set.
        this.onDemandAuthenticatorDTO = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {

        // The destination info of the chosen delivery method (SMTP when none is chosen) must be
        // present, since its address is written from it; the other one may be missing.
        if (this.onDemandAuthenticatorDTO == null || (this.onDemandAuthenticatorDTO.getDeliveryMethod() == TransmissionMechanism.SMS
            ? this.onDemandAuthenticatorDTO.getSMSDestinationInfo() : this.onDemandAuthenticatorDTO.getSMTPDestinationInfo()) == null) {
            // Example: a DTO whose delivery method is SMS but whose SMS destination info is null
            // makes the command not ready, even if SMTP destination info is present.
            return false;
        }

        return true;
    }

    @Override
    protected boolean hasReturnResult() {
        // The command returns nothing; its only outcome is the state change made by enableSMS.
        return false;
    }

    // --------------------------------------------------

    private static final class Executive {

        public static void execute(EnableOnDemandForPrincipalCommand cmd) throws CommandException, SystemException {

            SMSAuthenticatorAdministration smsAuthenticatorAdmin = (SMSAuthenticatorAdministration) ComponentUtils
                .getBean("SMSAuthenticatorAdministration");

            try {

                // The conversion is called with the second argument false; the PIN type and PIN
                // are not passed through this call but are read from the DTO again for enableSMS.
                SMSAuthenticator smsAuthenticator = Converter.convertCmdToBizObject(cmd.onDemandAuthenticatorDTO, false);

                smsAuthenticatorAdmin.enableSMS(smsAuthenticator, cmd.onDemandAuthenticatorDTO.getPinType(),
                    cmd.onDemandAuthenticatorDTO.getPin());
            } catch (DataNotFoundException ex) {

                throw new com.rsa.command.exception.DataNotFoundException(ex);
            } catch (GUID.UnknownGUIDTypeException e) {
                // An unknown GUID type from either call is reported with the INVALID_GUID code and
                // only a fixed message, so the original exception is not attached.
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");

            } catch (DuplicateDataException ex) {
                // DuplicateDataException is mapped here as well, a case the single-principal
                // disable command does not handle.
                throw new com.rsa.command.exception.DuplicateDataException(ex);
            } catch (InsufficientPrivilegeException ex) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
            } catch (com.rsa.common.InvalidArgumentException ex) {
                throw new InvalidArgumentException(ex);
            } catch (ConcurrentUpdateException ex) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(ex);
            }
        }

    }

    /**
     * @see #onDemandAuthenticatorDTO
     */
    public OnDemandAuthenticatorDTO getOnDemandAuthenticatorDTO() {
        // Returns the stored DTO itself, not a copy.
        return onDemandAuthenticatorDTO;
    }

    /**
     * @see #onDemandAuthenticatorDTO
     */

    public void setOnDemandAuthenticatorDTO(OnDemandAuthenticatorDTO onDemandAuthenticatorDTO) {
        this.onDemandAuthenticatorDTO = onDemandAuthenticatorDTO;
    }

   

}
