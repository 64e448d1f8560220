/*
 * Updates the SMS-based OnDemand authenticator of a principal from a DTO that carries the
 * authenticator settings, the PIN type and the PIN. The client builds the DTO and can stamp a
 * PinIndicator onto it through the two-argument constructor. Execution needs only a non-null DTO.
 * The inner Executive converts the DTO into an SMSAuthenticator, then hands that object, together
 * with the DTO's PIN type and PIN, to the SMS authenticator administration component. No result
 * comes back to the caller.
 */
package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.admin.ondemandmgt.converter.Converter;
import com.rsa.authmgr.admin.ondemandmgt.data.OnDemandAuthenticatorDTO;
import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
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

public class UpdateOnDemandForPrincipalCommand extends TargetableCommand {
    
    private static final long serialVersionUID = -4851562381514661587L;
    
    /**
     * The only state of the command and its sole input; reset clears it to null.
     */
    private OnDemandAuthenticatorDTO onDemandAuthenticatorDTO;

    public UpdateOnDemandForPrincipalCommand(final OnDemandAuthenticatorDTO onDemandAuthenticatorDTO,
            final PinIndicator pinIndicator) {
        super();
        this.onDemandAuthenticatorDTO = onDemandAuthenticatorDTO;
        // The indicator is written into the caller's own DTO, so that object is changed; a null
        // DTO fails here with a NullPointerException.
        this.onDemandAuthenticatorDTO.setPinType(pinIndicator);
    }
    
    /**
     * Leaves whatever PIN type the DTO already holds.
     */
    public UpdateOnDemandForPrincipalCommand(final OnDemandAuthenticatorDTO onDemandAuthenticatorDTO) {
        super();
        this.onDemandAuthenticatorDTO = onDemandAuthenticatorDTO;
    }

    public UpdateOnDemandForPrincipalCommand() {
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
        
    }

    @Override
    public void reset() {
        onDemandAuthenticatorDTO = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only the DTO's presence is checked; its PIN, PIN type and other fields are not validated
        // here.
        if (onDemandAuthenticatorDTO == null) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean hasReturnResult() {
        // Nothing is returned to the caller after execution.
        return false;
    }

    /**
     * @return the onDemandAuthenticatorDTO
     */
    public OnDemandAuthenticatorDTO getOnDemandAuthenticatorDTO() {
        return onDemandAuthenticatorDTO;
    }
    
    
    /**
     * @param onDemandAuthenticatorDTO the onDemandAuthenticatorDTO to set
     */
    public void setOnDemandAuthenticatorDTO(
            final OnDemandAuthenticatorDTO onDemandAuthenticatorDTO) {
        this.onDemandAuthenticatorDTO = onDemandAuthenticatorDTO;
    }




    /**
     * This class implements the business logic of the {@link UpdateOnDemandForPrincipalCommand }.
     *
     **/
    private static final class Executive {
        /**
         * Executes the {@link UpdateOnDemandForPrincipalCommand } and updates the
         * OnDemand authenticator of the principal with the given PIN settings.
         *
         * @param cmd
         *            the database persistence specific of the {@link UpdateOnDemandForPrincipalCommand }
         */
        public static void execute(final UpdateOnDemandForPrincipalCommand cmd) throws CommandException, SystemException {
            SMSAuthenticatorAdministration smsAuthenticatorAdmin = (SMSAuthenticatorAdministration) ComponentUtils.getBean("SMSAuthenticatorAdministration");
            try {
                // If the conversion or the update raises UnknownGUIDTypeException, it surfaces as
                // an InvalidArgumentException with code INVALID_GUID. The other checked common
                // exceptions, including DuplicateDataException, are rewrapped as their
                // command-layer namesakes.
                SMSAuthenticator smsAuthenticator = Converter.convertCmdToBizObject(cmd.onDemandAuthenticatorDTO, true);
                // The PIN type and PIN are read from the DTO again and passed separately from the
                // converted authenticator.
                smsAuthenticatorAdmin.updateSMS(smsAuthenticator, cmd.onDemandAuthenticatorDTO.getPinType(), cmd.onDemandAuthenticatorDTO.getPin());

            } catch (DataNotFoundException ex) {
                throw new com.rsa.command.exception.DataNotFoundException(ex);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
            } catch (DuplicateDataException ex) {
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

}
