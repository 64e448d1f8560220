/*
 * Records a user-initiated self-service request and returns the stored result in the same DTO
 * field. performExecute delegates to the static Executive, which fetches the RequestHandler bean,
 * rejects a null DTO, converts it to a UCMRequest, forces its status to 1 and passes it to
 * addUCMRequest. The request the handler returns is converted back and replaces the input DTO.
 * copyResult then carries that DTO to the calling command instance. Checked exceptions from the
 * common, UCM and licensing layers are rethrown as their command-layer counterparts.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * This Command class is used to add SelfService request during user initiated SelfService
 * operation.
 * 
 * 
 */
public final class AddSelfServiceRequestCommand extends TargetableCommand {

    private static final long serialVersionUID = -6182028274545833105L;

    private UCMRequestDTO ucmRequestDTO;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {
        /**
         * Should not be instantiated.
         */
        protected Executive() {
        }

        /**
         * Reads and writes the command's private field directly, so the DTO must be set before
         * execution. Afterwards the field holds the added request rather than the caller's input.
         */
        public static void execute(AddSelfServiceRequestCommand cmd) throws CommandException,
                SystemException {

            try {
                RequestHandler requestHandler = (RequestHandler) ComponentUtils
                        .getBean("RequestHandler");

                // Checked before conversion so the converter never receives null. The error code
                // INSUFFICIENT_DATA reports that the DTO was never set.
                if (cmd.ucmRequestDTO == null) {
                    throw new InvalidArgumentException("Request Object is null",
                            "INSUFFICIENT_DATA");
                }
                UCMRequest ucmRequest = RequestManagementConverter.convert(cmd.ucmRequestDTO);

                // new requests start in the invoked status
                ucmRequest.setStatus(1);

                final UCMRequest request = requestHandler.addUCMRequest(ucmRequest);
                cmd.ucmRequestDTO = RequestManagementConverter.convert(request);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (GUID.UnknownGUIDTypeException e) {
                // A GUID of an unrecognised type is reported as an invalid argument with the code
                // INVALID_GUID rather than as a GUID error.
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
            } catch (ConcurrentUpdateException ce) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(ce);
            }
        }
    }

    /**
     * Resets all the attributes to null.
     * 
     */
    @Override
    public void reset() {
        // Clearing the DTO also discards any result left by a previous execution, because that
        // result is stored in the same field.
        ucmRequestDTO = null;
    }

    /**
     * This method returns the UCMRequestDTO object.
     * 
     * @return Returns the ucmRequestDTO.
     */
    public UCMRequestDTO getUcmRequestDTO() {
        return ucmRequestDTO;
    }

    /**
     * This method sets the UCMRequestDTO object.
     * 
     * @param ucmRequestDTO
     *            The ucmRequestDTO to set.
     */
    public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
        this.ucmRequestDTO = ucmRequestDTO;
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        // The cast assumes tc is an executed AddSelfServiceRequestCommand; any other command type
        // fails with ClassCastException.
        final AddSelfServiceRequestCommand result = (AddSelfServiceRequestCommand) tc;
        this.ucmRequestDTO = result.getUcmRequestDTO();
    }

    /**
     * Returns the category id of this command.
     */
    @Override
    protected byte getCmdCategory() {
        return 65;
    }

}
